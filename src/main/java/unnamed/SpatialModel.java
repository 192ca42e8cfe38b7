/*
 * Turns the layout's key rectangles into a touch model: invalidate averages the key sizes to scale
 * pixels into model units, builds a Gaussian per key and lists each key's neighbours, and must run
 * again whenever the layout changes. The three candidate lists are shared scratch space for a
 * caller ranking keys, and scoreComparator reads candidateScores to order indexes into it.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * How likely a touch at a point meant each key of a keyboard view: a Gaussian around each key's
 * centre, measured in key sizes, and for each key the keys near enough to be meant instead.
 */
public final class SpatialModel {
  /** Keys more than this many average key widths apart are never taken for each other. */
  private static final float NEIGHBOR_RANGE = 1.5f;

  public final SoftKeyLayoutHelper keyLayout;
  /** Model units (average key sizes) per pixel. */
  public float scaleX;
  /**
   * Both scales are the reciprocal of the average key size, e.g. an average width of 110 px gives
   * 1/110.
   */
  public float scaleY;
  public KeyModel[] keyModels;
  /** For each key, the indexes of the keys near it. */
  public int[][] neighbors;
  /** How far (in pixels) from a touch a key may be and still be a candidate. */
  public float maxDistance;
  /**
   * The comparator looks scores up by these values as positions in candidateScores, so every
   * compared value must be a valid index there.
   */
  public final List<Integer> candidateIndices = new ArrayList<Integer>();
  public final List<Float> candidateScores = new ArrayList<Float>();
  public final List<SoftKeyView> candidateKeys = new ArrayList<SoftKeyView>();
  /** Orders candidate indexes by their score, highest first. */
  public final Comparator<Integer> scoreComparator = new Comparator<Integer>() {
    @Override
    public int compare(Integer a, Integer b) {
      // Arguments are swapped, so higher scores sort first.
      return Float.compare(candidateScores.get(b), candidateScores.get(a));
    }
  };

  public SpatialModel(SoftKeyboardView keyboardView) {
    this.keyLayout = keyboardView.getKeyLayoutHelper();
    // The model is built at once, so the layout helper must already hold the key arrays.
    invalidate();
  }

  /** Rebuilds the model from the keys' current layout. */
  public void invalidate() {
    int count = keyLayout.keyViews.size();
    float keyWidth = 0;
    float keyHeight = 0;
    for (int i = 0; i < count; i++) {
      keyWidth += keyLayout.widths[i];
      keyHeight += keyLayout.heights[i];
    }
    // Averages are clamped to at least 1 px, and an empty layout uses 1, so the scales never
    // divide by zero; e.g. widths 100, 100 and 130 average 110.
    keyWidth = count > 0 ? Math.max(keyWidth / count, 1f) : 1f;
    keyHeight = count > 0 ? Math.max(keyHeight / count, 1f) : 1f;
    scaleX = 1f / keyWidth;
    scaleY = 1f / keyHeight;
    // Half an average key width, e.g. 55 px when keys average 110.
    maxDistance = keyWidth * (NEIGHBOR_RANGE - 1f);
    keyModels = new KeyModel[count];
    neighbors = new int[count][];
    for (int i = 0; i < count; i++) {
      float left = keyLayout.lefts[i];
      float top = keyLayout.tops[i];
      // Centre in model units; sigma is half the key's size in model units with a floor of 0.1, so
      // an average-sized key gets sigma 0.5.
      keyModels[i] = new KeyModel((left + keyLayout.widths[i] / 2f) * scaleX,
          (top + keyLayout.heights[i] / 2f) * scaleY,
          Math.max(keyLayout.widths[i] * scaleX / 2f, 0.1f),
          Math.max(keyLayout.heights[i] * scaleY / 2f, 0.1f));
      List<Integer> near = new ArrayList<Integer>();
      for (int j = 0; j < count; j++) {
        // Key j is a neighbour when its rectangle lies within 1.5 average widths of key i's centre
        // (truncated to whole pixels); with unequal key sizes the relation need not be symmetric,
        // and the double loop costs count squared.
        if (j != i && distanceToRect(keyLayout.lefts[j], keyLayout.lefts[j] + keyLayout.widths[j],
            keyLayout.tops[j], keyLayout.tops[j] + keyLayout.heights[j],
            (int) (left + keyLayout.widths[i] / 2f), (int) (top + keyLayout.heights[i] / 2f))
            < keyWidth * NEIGHBOR_RANGE) {
          near.add(j);
        }
      }
      neighbors[i] = new int[near.size()];
      for (int k = 0; k < near.size(); k++) {
        neighbors[i][k] = near.get(k);
      }
    }
  }

  /** Keys that type a character to decode take part in the correction. */
  public static boolean isEligible(SoftKeyView keyView) {
    // Hidden keys never take part; a shown key must have a PRESS action whose first key data
    // intends DECODE.
    ActionDef press = keyView.isShown() ? keyView.getActionDef(Action.PRESS) : null;
    return press != null && press.keyDatas.length > 0
        && press.keyDatas[0].intention == KeyData.Intention.DECODE;
  }

  /** Distance from the point to the rectangle; 0 inside it. */
  public static float distanceToRect(float left, float right, float top, float bottom, int x,
      int y) {
    // Each axis contributes 0 while the point lies within that axis's span, so only the gap
    // outside the rectangle counts.
    float dx = x < left ? left - x : x > right ? x - right : 0f;
    float dy = y < top ? top - y : y > bottom ? y - bottom : 0f;
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  /** An axis-aligned Gaussian around a key's centre, in model units. */
  public static final class KeyModel {
    private final float centerX;
    private final float centerY;
    private final float sigmaX;
    private final float sigmaY;

    KeyModel(float centerX, float centerY, float sigmaX, float sigmaY) {
      this.centerX = centerX;
      this.centerY = centerY;
      this.sigmaX = sigmaX;
      this.sigmaY = sigmaY;
    }

    /** The log of the density at the point. */
    public float getProbability(float x, float y) {
      float dx = (x - centerX) / sigmaX;
      float dy = (y - centerY) / sigmaY;
      // Log of an independent two-axis normal density; at the centre with both sigmas 0.5 it is
      // -log(2π·0.25), about -0.45, and wider keys have lower peaks.
      return (float) (-0.5 * (dx * dx + dy * dy) - Math.log(2 * Math.PI * sigmaX * sigmaY));
    }
  }
}
