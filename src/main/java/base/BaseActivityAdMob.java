/*
 * Decides at creation whether the user sees ads and, on request, puts a banner into a given
 * layout, swapping it for a random local image ad if the banner fails to load. onCreate must run
 * before loadAd, since loadAd reads the flag that onCreate stores on the application object, and
 * _pub is null until then.
 */
package base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

/**
 * Activity with a banner: loadAd asks the ad service for one and, when none loads, shows one of the
 * app's own offline ads. _pub is the application, which says whether ads are shown at all.
 */
public class BaseActivityAdMob extends AppCompatActivity {
	private static final String TAG = "BaseActivityAdMob";
	protected FentazaBaseApp _pub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_pub = (FentazaBaseApp) getApplication();
		// Premium users, and users within a paid year without ads (reviewNoAdsYear marks them
		// premium), see no ads.
		PreferenceExerciseManager pem = new PreferenceExerciseManager(this);
		pem.reviewNoAdsYear();
		_pub.setShowPublicity(!pem.getPremium() && !pem.getPremiumFirebase());
		super.onCreate(savedInstanceState);
	}

	public void sendScreenView(Context context, String screenName) {
		Log.i(TAG, "Screen view: " + screenName);
	}

	public void loadAd(final LinearLayout layout) {
		// Nothing is added when the layout is missing or ads are off; each call adds a new view
		// and leaves the layout's existing children in place.
		if (layout == null || !_pub.ShowPublicity()) {
			return;
		}
		final AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(_pub.getAdmobBannerNative());
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// On failure the banner leaves the layout before the local image goes in, so the
				// layout ends with one ad view, not two.
				layout.removeView(adView);
				loadOfflineAd(layout);
			}
		});
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * One of the images handed to FentazaBaseApp.setAllInitData, picked at random; a tap opens its
	 * store link.
	 */
	private void loadOfflineAd(LinearLayout layout) {
		int[] images = _pub.getAdsOffline();
		final String[] urls = _pub.getAdsUrlOffline();
		if (images == null || images.length == 0) {
			return;
		}
		// An index from 0 to length−1, e.g. 0, 1 or 2 for three images; the same index picks the
		// link, so images and links must be in matching order.
		final int index = new Random().nextInt(images.length);
		ImageView adImage = new ImageView(this);
		adImage.setImageResource(images[index]);
		adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With fewer links than images, an image past the last link gets none and a tap
				// does nothing.
				if (urls != null && index < urls.length) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls[index])));
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, "No app opens " + urls[index]);
					}
				}
			}
		});
		// A banner's height: 50 dp.
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		layout.addView(adImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}
}
