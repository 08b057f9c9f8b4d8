/*
 * Touch listener that returns false for every event, so touches pass on to normal handling.
 */
package com.tj.feige.app;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener {
    final FeiGeBaseUI owner;

    NoOpTouchListener(FeiGeBaseUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
