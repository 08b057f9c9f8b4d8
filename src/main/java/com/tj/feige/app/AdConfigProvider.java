/*
 * Answers a() by passing the owning MainUI and the key "adconfig" to MobclickAgent.a and returning
 * its string.
 */
package com.tj.feige.app;

import com.umeng.analytics.MobclickAgent;

class AdConfigProvider implements com.adwhirl.h {
    final MainUI owner;

    AdConfigProvider(MainUI owner) {
        this.owner = owner;
    }

    @Override
    public String a() {
        return MobclickAgent.a(this.owner, "adconfig");
    }
}
