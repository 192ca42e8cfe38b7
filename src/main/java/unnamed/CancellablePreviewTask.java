/*
 * Renders a theme preview on whatever thread calls run, then posts the bitmap, wrapped as a
 * drawable, through the main looper to the listener. cancel only sets a volatile flag. That flag
 * is checked before drawing and again before delivery, so a drawing that has already started
 * finishes but its result is dropped.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

/** Draws a preview off the main thread and hands it on on the main thread, unless cancelled. */
public final class CancellablePreviewTask implements PreviewTask, Runnable {
  private final ThemePreviewGenerator generator;
  private final int width;
  private final int height;
  private final int padding;
  private final ThemePreviewListener listener;
  /**
   * Bound to the main looper so delivery happens on the UI thread, whichever thread constructs or
   * runs the task.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private volatile boolean cancelled;

  CancellablePreviewTask(ThemePreviewGenerator generator, int width, int height, int padding,
      ThemePreviewListener listener) {
    this.generator = generator;
    this.width = width;
    this.height = height;
    this.padding = padding;
    this.listener = listener;
  }

  public void cancel() {
    cancelled = true;
  }

  @Override
  public boolean isCancelled() {
    return cancelled;
  }

  @Override
  public void run() {
    if (cancelled) {
      return;
    }
    final Bitmap preview = generator.draw(width, height, padding);
    final Resources resources = generator.context.getResources();
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (!cancelled) {
          listener.onPreviewReady(new BitmapDrawable(resources, preview));
        }
      }
    });
  }
}
