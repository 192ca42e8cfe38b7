/*
 * Supplies the bar's one-tap button with the access point it launches: the id is read from a
 * string resource, the key id is fixed, and launching takes no parameters and needs no follow-up.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.IAccessPointOneTapFeatureProvider;

import java.util.Collections;
import java.util.Map;

/**
 * The app's one-tap feature: entering the transliteration input mode, offered on the bar by its
 * own soft key when its access point is defined and enabled.
 */
public final class AccessPointFeatureProvider implements IAccessPointOneTapFeatureProvider {
  private final Context context;

  public AccessPointFeatureProvider(Context context) {
    this.context = context;
  }

  @Override
  public String getAccessPointId() {
    // Read from resources on each call rather than cached, so it always matches the held context's
    // resources.
    return context.getString(R.string.access_point_id_ime_enter_transliteration_input_mode);
  }

  @Override
  public int getSoftKeyId() {
    return R.id.access_point_bar_one_tap_button;
  }

  @Override
  public Map<String, Object> getParams() {
    // An empty, unmodifiable map, since the feature needs no launch parameters.
    return Collections.emptyMap();
  }

  @Override
  public void onLaunched() {
    // The feature's own handler did the work; nothing follows a launch.
  }
}
