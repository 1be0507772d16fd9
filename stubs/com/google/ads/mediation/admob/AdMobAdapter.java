// Stand-in for AdMob's AdMobAdapter: only a key for AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
