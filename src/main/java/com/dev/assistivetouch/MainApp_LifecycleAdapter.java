package com.dev.assistivetouch;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Routes lifecycle events to MainApp without reflection.
 */
public class MainApp_LifecycleAdapter implements GeneratedAdapter {

  final MainApp mainApp;

  MainApp_LifecycleAdapter(MainApp mainApp) {
    this.mainApp = mainApp;
  }

  /**
   * Only ON_START is forwarded, and onAny calls are ignored. With a logger, the call happens only
   * when logger.approveCall accepts "onMoveToForeground".
   */
  @Override
  public void callMethods(LifecycleOwner  provider, Lifecycle.Event  event,
      boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        mainApp.onMoveToForeground();
      }
    }
  }
}
