/*
 * Dialog button handler on the ad manager screen: it dismisses the dialog first and then asks the
 * owner to load an interstitial ad.
 */
package com.tj.feige.app;

import android.content.DialogInterface;

class AdManagerConfirmListener implements DialogInterface.OnClickListener {
    final FeiGeAdManagerUI owner;

    AdManagerConfirmListener(FeiGeAdManagerUI owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.owner.loadInterstitialAd();
    }
}
