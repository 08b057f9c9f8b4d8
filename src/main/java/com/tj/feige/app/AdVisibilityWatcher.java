/*
 * Polls an ad view every 500 ms while the owner's bannerVisible flag stays true, keeping the
 * view's visibility in step with its container's height; show and hide steps are posted to the
 * owner rather than applied here.
 */
package com.tj.feige.app;

import android.view.View;
import android.widget.RelativeLayout;

import com.tj.feige.app.utils.Logger;

class AdVisibilityWatcher implements Runnable {
    private final View adView;
    private final RelativeLayout layout;
    final FeiGeBaseUI owner;

    AdVisibilityWatcher(FeiGeBaseUI owner, RelativeLayout layout, View adView) {
        this.owner = owner;
        this.layout = layout;
        this.adView = adView;
    }

    @Override
    public void run() {
        // The loop ends only when bannerVisible turns false; an interrupt during the sleep is
        // printed and polling goes on.
        while (this.owner.bannerVisible) {
            if (this.layout.getHeight() > 0) {
                // 8 is View.GONE, so a hidden ad inside a container with real height gets shown
                // again.
                if (this.adView.getVisibility() == 8) {
                    this.owner.postTask(new ViewShowListener(this, this.adView));
                }
            } else if (this.layout.getHeight() <= 0 && this.adView.getVisibility() == 0) {
                this.owner.postTask(new ViewHideListener(this, this.adView));
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Logger.logDebug("检查 ad结束 " + this.owner);
    }
}
