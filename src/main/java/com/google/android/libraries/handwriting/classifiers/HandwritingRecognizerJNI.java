package com.google.android.libraries.handwriting.classifiers;

import com.google.android.apps.common.proguard.UsedByNative;

import java.util.Locale;

import unnamed.BaseRecognizer;

/**
 * Base class for handwriting recognition JNI gateways.
 */
public abstract class HandwritingRecognizerJNI extends BaseRecognizer {

  /**
   * Handle to the native resources used by the recognizer library; 0 once they have been released.
   */
  public long storage;

  /**
   * Runs the native recognizer and fills {@code results}.
   *
   * @param strokes The strokes to recognize.
   * @param pixelWidth Dimensions of pixel space in strokes
   * @param pixelHeight Dimensions of pixel space in strokes
   * @param onlyCommitCandidates Return only commit candidates
   */
  protected abstract void recognizeJNI(
      long storage, float[][][] strokes, int pixelWidth, int pixelHeight,
      String preText, String recoContext, boolean onlyCommitCandidates, JNIResult results);

  /**
   * Encapsulates the results from native recognizer code.
   */
  @UsedByNative
  public static class JNIResult {
    /**
     * These fields are filled from native code, so their names and types must not change without
     * matching changes there.
     */
    @UsedByNative
    public String[] results;
    @UsedByNative
    public float[] scores;
    @UsedByNative
    public String[][] segmentationStrings;
    @UsedByNative
    public int[][][][] segmentationPoints;

    @Override
    public String toString() {
      StringBuilder b = new StringBuilder();
      // Assumes all four arrays are set; a result that native code has not filled throws here.
      b.append(String.format(Locale.ROOT, "results.length:%d \n", results.length));
      b.append(String.format(Locale.ROOT, "scores.length:%d \n", scores.length));
      b.append(
          String.format(Locale.ROOT, "segmentationStrings.length:%d \n", segmentationStrings.length));
      b.append(
          String.format(Locale.ROOT, "segmentationPoints.length:%d \n", segmentationPoints.length));
      // Indexes scores and both segmentation arrays by the result index, so each must be at least
      // as long as results.
      for (int i = 0; i < results.length; ++i) {
        b.append(
            String.format(Locale.ROOT, "Result %d: %s %f \n", i, results[i], scores[i]));
        b.append(String.format(Locale.ROOT, "num_segments: %d\n", segmentationStrings[i].length));
        b.append("segmentation: \n");
        for (int j = 0; j < segmentationStrings[i].length; j++) {
          b.append(segmentationStrings[i][j]).append(" : ");
          for (int k = 0; k < segmentationPoints[i][j].length; ++k) {
            // Each segmentation point holds four values, printed as two (s, p) pairs joined by a
            // dash.
            b.append("(s=").append(segmentationPoints[i][j][k][0]);
            b.append(" p=").append(segmentationPoints[i][j][k][1]).append(")-");
            b.append("(s=").append(segmentationPoints[i][j][k][2]);
            b.append(" p=").append(segmentationPoints[i][j][k][3]).append(") ");
          }
          b.append("\n");
        }
        b.append("\n");
      }

      return b.toString();
    }

    /**
     * Only native code or subclasses create instances.
     */
    protected JNIResult() {}
  }

  @Override
  protected void finalize() throws Throwable {
    String tag = String.valueOf(this);
    // The destroy message is built but never logged.
    new StringBuilder(tag.length() + 40).append(tag).append(".destroy() storage: ").append(storage);

    // Only call deinitJNI when we actually have something to deinit.
    if (storage!=0) {
      // The handle is passed to native code exactly once; zeroing it afterwards keeps a repeated
      // finalize from releasing the same resources twice.
      deinitJNI(storage);
    }

    // Mark that we've deinit'ed by zeroing this out
    storage = 0;

    // Called last so the superclass cleanup runs after the native resources are released.
    super.finalize();
  }

  /**
   * Implementations release the native resources behind the given handle; it is only called with a
   * nonzero handle here.
   */
  public abstract void deinitJNI(long storage);
}
