/*
 * Activity that fills a fixed layout from the extras of its launch intent and offers two buttons:
 * install opens a link, and close finishes with a result.
 */
package com.fentaza.leositesbase_lib.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltarel.R;

/**
 * Full-screen promotion shown when no interstitial ad loads. The extras give its colour, title,
 * message and image, and the store link (URL_1) with its web fallback (URL_2).
 */
public class BaseInterstitialAd extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interstitial_ad);
		final Intent intent = getIntent();
		// COLOR must be a colour string such as "#FF0000"; Color.parseColor throws on any other
		// text.
		findViewById(R.id.adRoot).setBackgroundColor(Color.parseColor(intent.getStringExtra("COLOR")));
		((TextView) findViewById(R.id.adTitle)).setText(intent.getStringExtra("TITLE_AD"));
		((TextView) findViewById(R.id.adMessage)).setText(intent.getStringExtra("MESSAGE_AD"));
		int imageId = intent.getIntExtra("IMAGE_ID_AD", 0);
		// A missing IMAGE_ID_AD reads as 0, and the layout keeps its own image.
		if (imageId != 0) {
			((ImageView) findViewById(R.id.adImage)).setImageResource(imageId);
		}
		findViewById(R.id.adInstall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// URL_1 is tried first; if no app can open it, the same click opens URL_2 instead.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("URL_1"))));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("URL_2"))));
				}
			}
		});
		findViewById(R.id.adClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing returns RESULT_OK, so the caller carries on as it would after a normal
				// ad.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
