/* Stand-in for the ad network's listener: the hooks the app overrides. No ad loads, so none fires. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
