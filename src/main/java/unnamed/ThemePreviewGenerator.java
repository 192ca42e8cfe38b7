/*
 * Renders theme previews away from the calling thread: generate wraps this generator in a
 * CancellablePreviewTask, hands it to the given executor and returns it so the caller can cancel,
 * while draw builds the bitmap. The static helpers size a preview from the display width, half as
 * wide and a third as tall, with 4 dp of padding.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.util.concurrent.Executor;

/**
 * Draws a keyboard in a theme's colours: its background, the keys of {@link PreviewKeyboard} rows
 * and, with key borders, a frame round each key; at {@code scale} of the keyboard's size.
 */
public final class ThemePreviewGenerator {
  public final Context context;
  public final int keyboardWidth;
  public final int keyboardHeight;
  public final float scale;
  private final ThemePreviewSpec spec;
  private final PreviewKeyboard keyboard;

  public ThemePreviewGenerator(Context context, ThemePreviewSpec spec, PreviewKeyboard keyboard,
      float scale) {
    this.context = context;
    this.spec = spec;
    this.keyboard = keyboard;
    this.scale = scale;
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    keyboardWidth = metrics.widthPixels;
    // Two thirds of the display width, e.g. 1080 px wide gives 720.
    keyboardHeight = metrics.widthPixels * 2 / 3;
  }

  public static int getPreviewWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels / 2;
  }

  public static int getPreviewHeight(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels / 3;
  }

  public static int getPreviewPadding(Context context) {
    // 4 dp in pixels, truncated; e.g. density 2.75 gives 11.
    return (int) (4 * context.getResources().getDisplayMetrics().density);
  }

  public CancellablePreviewTask generate(int width, int height, int padding, Executor executor,
      ThemePreviewListener listener) {
    CancellablePreviewTask task = new CancellablePreviewTask(this, width, height, padding, listener);
    executor.execute(task);
    return task;
  }

  Bitmap draw(int width, int height, int padding) {
    ThemePackage theme = spec.themePackage;
    // At least 1×1, since createBitmap rejects zero or negative sizes.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Without a theme package the defaults, light grey, white and dark grey, are used.
    canvas.drawColor(theme != null ? theme.getColor("background", Color.LTGRAY) : Color.LTGRAY);
    Paint key = new Paint(Paint.ANTI_ALIAS_FLAG);
    key.setColor(theme != null ? theme.getColor("key", Color.WHITE) : Color.WHITE);
    Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    border.setStyle(Paint.Style.STROKE);
    border.setColor(theme != null ? theme.getColor("label", Color.DKGRAY) : Color.DKGRAY);
    int[] rows = keyboard.keysPerRow;
    // Rows share the height left after padding; key width comes from the first row, so keysPerRow
    // needs at least one row and its first should be the widest.
    float rowHeight = (height - padding) / (float) rows.length;
    float keyWidth = (width - padding) / (float) rows[0];
    for (int row = 0; row < rows.length; row++) {
      // Shorter rows are centred: a 9-key row under a 10-key first row shifts right by half a key
      // width.
      float left = padding + (rows[0] - rows[row]) * keyWidth / 2;
      for (int i = 0; i < rows[row]; i++) {
        // Each key loses padding on its right and top, leaving gaps between keys and rows; width
        // 540, padding 11 and 10 keys give a 52.9 px step and keys 41.9 px wide.
        RectF rect = new RectF(left + i * keyWidth, padding + row * rowHeight,
            left + (i + 1) * keyWidth - padding, (row + 1) * rowHeight);
        canvas.drawRect(rect, key);
        // With key borders on, the same rect is stroked in the label colour over its fill.
        if (spec.keyBorder) {
          canvas.drawRect(rect, border);
        }
      }
    }
    return bitmap;
  }
}
