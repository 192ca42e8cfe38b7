package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.android.apps.inputmethod.libs.framework.core.InputBundle;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;

import unnamed.ExperimentConfig;
import unnamed.PreviewCache;
import unnamed.SnapshotRenderer;

/**
 * A utility class to take snapshots (bitmaps, rendered views) of soft keyboards.
 */
public final class KeyboardSnapshotTaker {
  public final Handler handler = new Handler();
  public SnapshotRenderer renderer;
  public final Context context;
  private String suffix;
  public final PreviewCache cache;

  /** Interface of an object to receive a taken snapshot of a keyboard. */
  public interface SnapshotReceiver {
    void onSnapshotTaken(InputBundle bundle, Bitmap snapshotBitmap);
  }

  /**
   * Instantiates a keyboard snapshot taker for the given keyboard rendering
   * context and scale.
   *
   * @param context keyboard rendering context
   * @param suffix keys the cached snapshot by its suffix
   * @param scale scale of the cached snapshots
   */
  public KeyboardSnapshotTaker(Context context, String suffix, float scale) {
    this.context = context;
    ExperimentConfig.initialize(context);
    // Unlike the preview renderer, this cache uses the caller's scale.
    this.cache = new PreviewCache(scale);
    this.suffix = suffix;
  }

  /**
   * The key is the IME id plus this taker's suffix, e.g. "latin_small"; bundles sharing an IME id
   * share an entry.
   */
  public final String getSnapshotKey(InputBundle input) {
    Context context = this.context;
    ImeDef imeDef = input.imeDef;
    String imeId = imeDef.imeId;
    String suffix = this.suffix;
    // Capacity is the two parts plus one for the underscore separator.
    int length = String.valueOf(imeId).length() + 1 + String.valueOf(suffix).length();
    StringBuilder sb = new StringBuilder(length);
    sb.append(imeId).append("_").append(suffix);
    String key = sb.toString();
    return PreviewCache.getCacheFileName(context, key);
  }
}
