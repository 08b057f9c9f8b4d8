/*
 * On a click in the about screen, hands that screen's activity to a_2.a and does nothing else.
 */
package com.tj.feige.app;

import android.view.View;

import com.umeng.fb.a_2;

class AboutClickListener implements View.OnClickListener {
   final FeiGeAboutUI ui;

   AboutClickListener(FeiGeAboutUI ui) {
      this.ui = ui;
   }

   public void onClick(View view) {
      a_2.a(this.ui);
   }
}
