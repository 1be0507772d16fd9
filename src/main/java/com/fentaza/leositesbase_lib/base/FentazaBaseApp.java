/*
 * Application subclass that publishes itself through a static field in onCreate, so plain classes
 * can reach the shared ad settings. The fields live for the process and are lost when it ends.
 */
package com.fentaza.leositesbase_lib.base;

import android.app.Application;

/**
 * Application base: holds the ad data the screens set once per process (banner id, AdMob app id,
 * offline promotion images and links, Facebook app id) and whether ads are shown.
 */
public class FentazaBaseApp extends Application {

    private static FentazaBaseApp instance;

    private String admobBannerNative;
    private int[] adsOffline;
    private String[] adsUrlOffline;
    private String fbAppId;
    /**
     * Starts true in each process, so ads show until something calls setShowPublicity(false).
     */
    private boolean showPublicity = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The running application, or null before onCreate. */
    public static FentazaBaseApp getInstance() {
        return instance;
    }

    public void setAllInitData(String admobBannerNative, String adMobAppId, int[] adsOffline, String[] adsUrlOffline, String fbAppId) {
        this.admobBannerNative = admobBannerNative;
        // The arrays are kept by reference, not copied.
        this.adsOffline = adsOffline;
        this.adsUrlOffline = adsUrlOffline;
        this.fbAppId = fbAppId;
    }

    /** The form with the three offline promotion images and no links. */
    public void setAllInitData(String admobBannerNative, String adMobAppId, int ad1, int ad2, int ad3, String fbAppId) {
        // Passes an empty link array, so in this form getAdsUrlOffline returns a zero-length
        // array, not null.
        setAllInitData(admobBannerNative, adMobAppId, new int[]{ad1, ad2, ad3}, new String[0], fbAppId);
    }

    public String getAdmobBannerNative() { return admobBannerNative; }
    public int[] getAdsOffline() { return adsOffline; }
    public String[] getAdsUrlOffline() { return adsUrlOffline; }
    public String getFbAppId() { return fbAppId; }

    public void setShowPublicity(boolean showPublicity) {
        this.showPublicity = showPublicity;
    }

    /**
     * Read by screens that decide whether to show ads; PreferenceExerciseManager.showPublicity
     * writes this value.
     */
    public boolean ShowPublicity() {
        return showPublicity;
    }
}
