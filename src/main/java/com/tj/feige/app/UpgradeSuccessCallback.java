/*
 * Completes the upgrade to the ad-free version: sets the global flag, records the flag, the
 * current active-day count and the time through adHelper, refreshes points, shows a toast and
 * closes the screen.
 */
package com.tj.feige.app;

import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.ResultCallback;

class UpgradeSuccessCallback implements ResultCallback {
    final FeiGeAdManagerUI owner;

    UpgradeSuccessCallback(FeiGeAdManagerUI owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object result) {
        // Both counts are read before anything is written; the point count read here is what
        // onPointsUpdated receives.
        int activeDays = this.owner.adHelper.getActiveDays();
        int pointCount = this.owner.adHelper.getPoints();
        AppConfig.adRemoved = true;
        this.owner.adHelper.putValue("del_ad_flag", Integer.valueOf(1));
        this.owner.adHelper.putValue("del_ad_day", Integer.valueOf(activeDays));
        this.owner.adHelper.putValue("del_ad_time", Long.valueOf(System.currentTimeMillis()));
        this.owner.onPointsUpdated(pointCount);
        CommonUtils.showToast(this.owner, "恭喜您已经升级成为正式版.");
        this.owner.finish();
    }
}
