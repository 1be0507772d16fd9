/*
 * Gives the about screen's texts, version label, and share and store links to its base class. All
 * of them are set before super.onCreate so the base can read them when it builds the screen.
 */
package com.peltarel;

import android.content.pm.PackageManager;
import android.os.Bundle;

import base.BaseAboutUs;

public class AboutUs extends BaseAboutUs {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setAppName(getString(R.string.app_name));
		setDevelopedBy(getString(R.string.developed));
		setStrUrl(getString(R.string.url));
		setShare(getString(R.string.share));
		setProjects(getString(R.string.projects));
		setRateUs(getString(R.string.rateUs));
		setClose(getString(R.string.sClose));
		String versionNumber = getString(R.string.version);
		try {
			// The installed version name is appended after a space; a label "Version" with
			// versionName "1.2" gives "Version 1.2". If the lookup fails, the bare label is kept.
			versionNumber = versionNumber + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setVersion(versionNumber);
		setShareUsing(getString(R.string.share_using));
		setShareAppSubject(getString(R.string.app_name));
		setShareAppMsg(getString(R.string.share_app_msg));
		setStoreUrlWeb(getString(R.string.store_page));
		setStoreUrl(getString(R.string.store_page_in));
		super.onCreate(savedInstanceState);
	}
}
