/* Stand-in for the ad network's banner view: ads are not rebuilt here, so it stays an empty view and never loads one. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * Does nothing; the real AdView fetches a banner.
	 */
	public void loadAd(AdRequest request) {
	}
}
