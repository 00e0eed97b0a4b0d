/*
 * Dispatches process lifecycle events to an AppOpenManager. Only ON_START is acted on, and it
 * calls the manager's onStart, which tries to show an app-open ad.
 */
package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/** Forwards lifecycle events to {@link AppOpenManager}. */
public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

  /** Observer that receives the lifecycle calls. */
  final AppOpenManager owner;

  /** Constructs a LifecycleAdapter for AppOpenManager. */
  AppOpenManager_LifecycleAdapter(AppOpenManager owner) {
      this.owner = owner;
  }

  @Override
  public void callMethods(
          LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // ON_ANY dispatches are ignored because the manager has no handler for any-event callbacks.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // With a logger present, onStart runs only if the logger approves this call, which keeps one
      // dispatch from invoking it twice.
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        this.owner.onStart();
      }
    }
  }
}
