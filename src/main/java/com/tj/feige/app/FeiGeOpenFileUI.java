/*
 * Opens a file through handleOpenFile once setup completes, then closes itself on the first resume
 * that follows a pause; the flag starts true, so the initial onResume keeps the screen open.
 */
package com.tj.feige.app;

import android.os.Bundle;

import com.tj.feige.app.utils.Logger;

public class FeiGeOpenFileUI extends FeiGeBaseUI {

  boolean paused = true;

  @Override
  protected void onDestroy() {
    super.onDestroy();
    paused = true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.logInfo("onResume");
    // Resumed after a pause: close this screen.
    if (!paused) {
      finish();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    Logger.logInfo("onPause");
    paused = false;
  }

  @Override
  protected void onPostSetup() {
    handleOpenFile();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setTheme(R.style.OpenFileTheme);
  }

}
