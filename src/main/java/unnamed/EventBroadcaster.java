/*
 * Turns each event into its intent, restricts the intent with setPackage to this app's package,
 * and sends them in array order.
 */
package unnamed;

import android.content.Context;

/** Sends events as broadcasts to this app only. */
public final class EventBroadcaster {
  private EventBroadcaster() {}

  public static void broadcast(BroadcastEvent[] events, Context context) {
    for (BroadcastEvent event : events) {
      context.sendBroadcast(event.toIntent().setPackage(context.getPackageName()));
    }
  }
}
