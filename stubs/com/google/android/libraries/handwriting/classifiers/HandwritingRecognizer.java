// Stand-in for the native handwriting recognizer behind HandwritingRecognizerJNI, which can't be
// had here. Own code: a small template match over a few Devanagari characters.
package com.google.android.libraries.handwriting.classifiers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Recognizes one handwritten character from its strokes: the strokes are scaled into a unit box,
 * each is resampled to a fixed number of points, and the templates are ranked by the mean
 * distance of matching points (plus a penalty for each stroke one has and the other lacks).
 */
public class HandwritingRecognizer extends HandwritingRecognizerJNI {
  private static final int POINTS = 16;
  private static final int MAX_RESULTS = 5;

  /**
   * Templates: the character, then its strokes in writing order, drawn on a 10 by 10 grid (x to
   * the right, y down) as "x,y" points.
   */
  private static final String[][] TEMPLATES = {
      {"\u093E", "5,0 5,10"},                                                    // ा
      {"\u0966", "5,0 1,2 0,5 1,8 5,10 9,8 10,5 9,2 5,0"},                       // ०
      {"\u0917", "0,1 10,1", "3,1 3,6 2,7", "8,1 8,10"},                         // ग
      {"\u0928", "0,1 10,1", "2,3 2,6 7,6", "7,1 7,10"},                         // न
      {"\u092E", "0,1 10,1", "2,1 2,5 5,5 7,3", "7,1 7,10"},                     // म
      {"\u0915", "0,1 10,1", "5,1 5,10", "5,4 2,4 1,6 3,7 5,6", "5,6 8,5 9,7 7,8"}, // क
      {"\u0930", "0,1 6,1", "4,1 2,4 5,6 2,10"},                                 // र
  };

  @Override
  protected void recognizeJNI(long storage, float[][][] strokes, int pixelWidth, int pixelHeight,
      String preText, String recoContext, boolean onlyCommitCandidates, JNIResult results) {
    final float[][][] input = normalize(strokes);
    List<Object[]> ranked = new ArrayList<Object[]>();
    for (String[] template : TEMPLATES) {
      float[][][] templateStrokes = new float[template.length - 1][][];
      for (int s = 1; s < template.length; s++) {
        String[] points = template[s].split(" ");
        templateStrokes[s - 1] = new float[points.length][];
        for (int p = 0; p < points.length; p++) {
          String[] xy = points[p].split(",");
          templateStrokes[s - 1][p] =
              new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
        }
      }
      ranked.add(new Object[] {template[0], distance(input, normalize(templateStrokes))});
    }
    Collections.sort(ranked, new Comparator<Object[]>() {
      @Override
      public int compare(Object[] a, Object[] b) {
        return Float.compare((Float) a[1], (Float) b[1]);
      }
    });
    int n = Math.min(MAX_RESULTS, ranked.size());
    results.results = new String[n];
    results.scores = new float[n];
    results.segmentationStrings = new String[n][0];
    results.segmentationPoints = new int[n][0][][];
    for (int i = 0; i < n; i++) {
      results.results[i] = (String) ranked.get(i)[0];
      results.scores[i] = -(Float) ranked.get(i)[1];
    }
  }

  /** Recognizes the strokes ([stroke][point][x, y, ...]); results best first, scores negative. */
  public JNIResult recognize(float[][][] strokes) {
    JNIResult results = new JNIResult();
    recognizeJNI(storage, strokes, 0, 0, "", "", false, results);
    return results;
  }

  /** The strokes scaled into the unit box, keeping their proportions, each resampled. */
  private static float[][][] normalize(float[][][] strokes) {
    float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE,
        maxY = -Float.MAX_VALUE;
    for (float[][] stroke : strokes) {
      for (float[] point : stroke) {
        minX = Math.min(minX, point[0]);
        maxX = Math.max(maxX, point[0]);
        minY = Math.min(minY, point[1]);
        maxY = Math.max(maxY, point[1]);
      }
    }
    float scale = Math.max(Math.max(maxX - minX, maxY - minY), 1e-6f);
    float[][][] out = new float[strokes.length][][];
    for (int s = 0; s < strokes.length; s++) {
      float[][] stroke = strokes[s];
      // Cumulative length along the stroke, to place the resampled points evenly.
      float[] along = new float[stroke.length];
      for (int p = 1; p < stroke.length; p++) {
        along[p] = along[p - 1] + (float) Math.hypot(stroke[p][0] - stroke[p - 1][0],
            stroke[p][1] - stroke[p - 1][1]);
      }
      out[s] = new float[POINTS][2];
      for (int i = 0, p = 0; i < POINTS; i++) {
        float target = along[stroke.length - 1] * i / (POINTS - 1);
        while (p < stroke.length - 2 && along[p + 1] < target) {
          p++;
        }
        int q = Math.min(p + 1, stroke.length - 1);
        float t = along[q] > along[p] ? (target - along[p]) / (along[q] - along[p]) : 0;
        out[s][i][0] = (stroke[p][0] + t * (stroke[q][0] - stroke[p][0]) - minX) / scale;
        out[s][i][1] = (stroke[p][1] + t * (stroke[q][1] - stroke[p][1]) - minY) / scale;
      }
    }
    return out;
  }

  private static float distance(float[][][] a, float[][][] b) {
    int common = Math.min(a.length, b.length);
    float total = Math.abs(a.length - b.length);
    for (int s = 0; s < common; s++) {
      for (int i = 0; i < POINTS; i++) {
        total += Math.hypot(a[s][i][0] - b[s][i][0], a[s][i][1] - b[s][i][1]) / POINTS;
      }
    }
    return total / Math.max(Math.max(a.length, b.length), 1);
  }

  /** Nothing to release: the templates are Java data. */
  @Override
  public void deinitJNI(long storage) {
  }
}
