/*
 * Ad listener that shows the owner's interstitial as soon as it finishes loading; closing the ad
 * triggers nothing.
 */
package com.tj.feige.app;

import com.google.android.gms.ads.AdListener;

class AdListenerImpl extends AdListener {
    final FeiGeBaseUI owner;

    AdListenerImpl(FeiGeBaseUI owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded() {
        this.owner.interstitialAd.show();
    }

    @Override
    public void onAdClosed() {
    }
}
