/*
 * Converts an event into the Intent that carries it to receivers.
 */
package unnamed;

import android.content.Intent;

/** An event {@link EventBroadcaster} sends to the app's receivers. */
public interface BroadcastEvent {
  Intent toIntent();
}
