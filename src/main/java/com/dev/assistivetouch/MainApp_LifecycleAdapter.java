package com.dev.assistivetouch;

import androidx.lifecycle.e_2;
import androidx.lifecycle.h_2;
import androidx.lifecycle.n_2;
import androidx.lifecycle.s_2;

/**
 * Routes lifecycle events to MainApp without reflection.
 */
public class MainApp_LifecycleAdapter implements e_2 {

  final MainApp mainApp;

  MainApp_LifecycleAdapter(MainApp mainApp) {
    this.mainApp = mainApp;
  }

  /**
   * Only ON_START is forwarded, and onAny calls are ignored. With a logger, the call happens only
   * when logger.a accepts "onMoveToForeground".
   */
  @Override
  public void a(n_2  provider, h_2.a_2  event,
      boolean onAny, s_2 logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == h_2.a_2.ON_START) {
      if (!hasLogger || logger.a("onMoveToForeground", 1)) {
        mainApp.onMoveToForeground();
      }
    }
  }
}
