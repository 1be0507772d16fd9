/*
 * Configures the base fragment host with the interstitial unit and the screen classes it opens. On
 * first use, it also fills the application's ad setup data from resources.
 */
package com.peltarel;

import android.os.Bundle;

import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseActivityFragment;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.UtilsExercise;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import java.io.Serializable;

public class ActivityFragment extends BaseActivityFragment implements Serializable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The integer resource is found by name at run time and selects the offline ad lists built
        // for this app id.
        int appId = getResources().getInteger(getResources().getIdentifier("appID", "integer", getPackageName()));
        // The ids and offline ad lists are passed to the application object only while
        // getFbAppId() is still null, so later activities skip this step.
        if(((FentazaBaseApp)getApplication()).getFbAppId() == null) {
            String admobBannerNative = getResources().getString(R.string.admobBannerNative);
            String adMobAppId = getResources().getString(R.string.adMobAppId);
            String fbAppId = getResources().getString(R.string.fbAppId);
            ((FentazaBaseApp) getApplication()).setAllInitData(admobBannerNative, adMobAppId, UtilsExercise.adsOfflineArray(appId), UtilsExercise.adsUrlOfflineArray(appId), fbAppId);
        }
        setAdIdInterstitial(getString(R.string.admob_interstitial));
        setExerciseClass(ExerciseDetailActivity.class);
        setRoutineClass(RoutineDetailActivity.class);
        setEditRoutineClass(EditRoutineActivity.class);
        setActivityFragment(ActivityFragment.class);
        setSignInClass(NewLoginActivity.class);
        // Called last so the base class sees every value set above.
        super.onCreate(savedInstanceState);
    }
}
