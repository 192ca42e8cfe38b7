/*
 * Thin wrappers over View calls; the shared impl instance serves isAttachedToWindow, the only
 * non-static method.
 */
package unnamed;

import android.view.View;

/** View calls the keyboard views make. */
public class ViewUtils {
  public static final ViewUtils impl = new ViewUtils();

  public static void setLayerType(View view, int layerType) {
    // A null paint gives the layer its default paint.
    view.setLayerType(layerType, null);
  }

  public static void setImportantForAccessibility(View view, int mode) {
    view.setImportantForAccessibility(mode);
  }

  public boolean isAttachedToWindow(View view) {
    return view.isAttachedToWindow();
  }
}
