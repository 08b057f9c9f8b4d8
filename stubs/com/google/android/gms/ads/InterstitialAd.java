/* Stand-in for the ad network's interstitial: ads are not rebuilt here, so nothing ever loads or shows. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public boolean isLoading() {
		return false;
	}

	/**
	 * Always false, unlike the real one after a load.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
