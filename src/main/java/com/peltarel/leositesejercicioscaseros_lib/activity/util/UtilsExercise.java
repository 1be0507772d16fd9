/*
 * Both methods rotate their fixed three-entry array by appId with the same index rule, so position
 * i of the image list always belongs with position i of the link list.
 */
package com.peltarel.leositesejercicioscaseros_lib.activity.util;

import com.peltarel.leositesejercicioscaseros_lib.R;

/**
 * The offline promotion lists: images and their links, starting at the one the app id picks.
 */
public class UtilsExercise {

    private static final int[] ADS = {R.drawable.ad1, R.drawable.ad2, R.drawable.ad3};
    private static final String[] URLS = {"market://details?id=com.peltarel.ads1",
            "market://details?id=com.peltarel.ads2", "market://details?id=com.peltarel.ads3"};

    public static int[] adsOfflineArray(int appId) {
        int[] ret = new int[ADS.length];
        for (int i = 0; i < ADS.length; i++) {
            // Entry i takes source (i + appId) % 3: appId 1 gives ad2, ad3, ad1, and appId 3 gives
            // the unrotated order.
            ret[i] = ADS[(i + appId) % ADS.length];
        }
        return ret;
    }

    public static String[] adsUrlOfflineArray(int appId) {
        String[] ret = new String[URLS.length];
        for (int i = 0; i < URLS.length; i++) {
            ret[i] = URLS[(i + appId) % URLS.length];
        }
        return ret;
    }
}
