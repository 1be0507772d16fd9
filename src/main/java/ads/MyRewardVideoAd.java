/*
 * No code here changes the static count, so getmRecompense always returns zero.
 */
package ads;

/**
 * Reward video ads. The ad service gives no rewards here, so the recompense stays at zero.
 */
public class MyRewardVideoAd {
	private static int mRecompense = 0;

	public static int getmRecompense() {
		return mRecompense;
	}
}
