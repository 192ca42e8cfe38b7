/*
 * Callback that receives a theme's preview drawable once drawing has finished.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** Gets a theme's preview once it is drawn. */
public interface ThemePreviewListener {
  void onPreviewReady(Drawable preview);
}
