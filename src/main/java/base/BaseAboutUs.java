/*
 * Fills the about screen's texts and buttons from string fields that subclasses set through the
 * setters, then wires four buttons: share sends a plain-text message through a chooser, rate opens
 * the store listing, projects opens a link and close finishes the activity. The labels are read
 * once in onCreate, so setters called after super.onCreate do not change what is on screen; the
 * click listeners read the share and store fields only when tapped.
 */
package base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltarel.R;

/**
 * About screen: app name, developer and version, with share, rate, projects and close actions.
 * Subclasses set every text and link before calling super.onCreate.
 */
public class BaseAboutUs extends AppCompatActivity {
	private String appName, developedBy, strUrl, share, projects, rateUs, close, version;
	private String shareUsing, shareAppSubject, shareAppMsg, storeUrlWeb, storeUrl;

	public void setAppName(String appName) { this.appName = appName; }
	public void setDevelopedBy(String developedBy) { this.developedBy = developedBy; }
	public void setStrUrl(String strUrl) { this.strUrl = strUrl; }
	public void setShare(String share) { this.share = share; }
	public void setProjects(String projects) { this.projects = projects; }
	public void setRateUs(String rateUs) { this.rateUs = rateUs; }
	public void setClose(String close) { this.close = close; }
	public void setVersion(String version) { this.version = version; }
	public void setShareUsing(String shareUsing) { this.shareUsing = shareUsing; }
	public void setShareAppSubject(String shareAppSubject) { this.shareAppSubject = shareAppSubject; }
	public void setShareAppMsg(String shareAppMsg) { this.shareAppMsg = shareAppMsg; }
	public void setStoreUrlWeb(String storeUrlWeb) { this.storeUrlWeb = storeUrlWeb; }
	public void setStoreUrl(String storeUrl) { this.storeUrl = storeUrl; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		((TextView) findViewById(R.id.aboutAppName)).setText(appName);
		((TextView) findViewById(R.id.aboutDevelopedBy)).setText(developedBy);
		((TextView) findViewById(R.id.aboutVersion)).setText(version);
		Button btnShare = findViewById(R.id.btnShare);
		btnShare.setText(share);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SEND with text/plain lets any app that accepts plain text appear in the
				// chooser; the message is shareAppMsg, one space, then the web store link.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, shareAppSubject);
				intent.putExtra(Intent.EXTRA_TEXT, shareAppMsg + " " + storeUrlWeb);
				startActivity(Intent.createChooser(intent, shareUsing));
			}
		});
		Button btnRate = findViewById(R.id.btnRate);
		btnRate.setText(rateUs);
		btnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// storeUrl is tried first; when no installed app can open it, the web store link
				// is opened in its place, so the button still works without a store app.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrlWeb)));
				}
			}
		});
		Button btnProjects = findViewById(R.id.btnProjects);
		btnProjects.setText(projects);
		btnProjects.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
			}
		});
		Button btnClose = findViewById(R.id.btnClose);
		btnClose.setText(close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish ends this activity; nothing is saved, since every text comes from the
				// fields again on the next onCreate.
				finish();
			}
		});
	}
}
