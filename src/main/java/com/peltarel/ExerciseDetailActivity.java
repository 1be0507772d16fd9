/*
 * Sets up the exercise detail screen. On first use it fills the application's ad data, as the
 * fragment host does. It then gives the base class its linked screens, app id, interstitial unit,
 * alarm class and dialog strings before calling super.onCreate.
 */
package com.peltarel;

import android.os.Bundle;

import com.peltarel.leositesejercicioscaseros_lib.activity.util.UtilsExercise;
import com.fentaza.exercises.base.NewBaseAlarm;
import com.fentaza.exercises.base.BaseExerciseDetail;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import java.io.Serializable;

public class ExerciseDetailActivity extends BaseExerciseDetail implements Serializable {
	private int routineId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int appId = getResources().getInteger(getResources().getIdentifier("appID", "integer", getPackageName()));
		// This is the same one-time setup as in the fragment host, so opening this screen first
		// also leaves the application data ready.
		if(((FentazaBaseApp)getApplication()).getFbAppId() == null ) {
			String admobBannerNative = getResources().getString(R.string.admobBannerNative);
			String adMobAppId = getResources().getString(R.string.adMobAppId);
			String fbAppId = getResources().getString(R.string.fbAppId);
			((FentazaBaseApp) getApplication()).setAllInitData(admobBannerNative, adMobAppId, UtilsExercise.adsOfflineArray(appId), UtilsExercise.adsUrlOfflineArray(appId), fbAppId);
		}
		setHomeClass(Home.class);
		setActivityFragmentClass(ActivityFragment.class);
		// Reads the same integer as appId above, this time through the generated resource
		// constant.
		setAppID(getResources().getInteger(R.integer.appID));
		setAdmobInterstitial(getString(R.string.admob_interstitial));
		setAlarmClass(NewBaseAlarm.class);
		setReturnRoutines(R.string.sRoutinesConfirmation);
		setReturnAlert(R.string.sYes);
		setFinishRoutine(R.string.finishRoutineQuestion);
		setFinish(R.string.finish);
		super.onCreate(savedInstanceState);
	}
}
