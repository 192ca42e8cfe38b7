/*
 * Factory that KeyBasedInstanceContainer calls with a Context key; each call builds a new
 * KeyboardDefManager from that context.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.KeyBasedInstanceContainer;
import com.google.android.apps.inputmethod.libs.framework.core.KeyboardDefManager;

/** Creates the {@link KeyboardDefManager} of a context. */
public final class KeyboardDefFactory
    implements KeyBasedInstanceContainer.Creator<Context, KeyboardDefManager> {
  @Override
  public KeyboardDefManager newInstance(Context context) {
    return new KeyboardDefManager(context);
  }
}
