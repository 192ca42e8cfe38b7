/*
 * Captures a service and an event so that the dispatch can run later on the main thread; run
 * passes the event unchanged to dispatchEventToBundle.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.GoogleInputMethodService;

/** Hands an event that came from another thread to the input bundle on the main thread. */
public final class SoftEventDispatchTask implements Runnable {
  private final GoogleInputMethodService service;
  private final Event event;

  public SoftEventDispatchTask(GoogleInputMethodService service, Event event) {
    this.service = service;
    this.event = event;
  }

  @Override
  public void run() {
    service.dispatchEventToBundle(event);
  }
}
