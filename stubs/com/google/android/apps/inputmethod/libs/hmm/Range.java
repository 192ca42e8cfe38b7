// Part of the stand-in for the native HMM decoding engine (see HmmEngineInterface): a range of
// input vertices. Own code, written from its callers.
package com.google.android.apps.inputmethod.libs.hmm;

/** The vertices from {@code startVertexIndex} to {@code endVertexIndex}; vertex i is before input i. */
public final class Range {
  public final int startVertexIndex;
  public final int endVertexIndex;

  public Range(int startVertexIndex, int endVertexIndex) {
    this.startVertexIndex = startVertexIndex;
    this.endVertexIndex = endVertexIndex;
  }

  public boolean isEmpty() {
    return endVertexIndex <= startVertexIndex;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Range && ((Range) o).startVertexIndex == startVertexIndex
        && ((Range) o).endVertexIndex == endVertexIndex;
  }

  @Override
  public int hashCode() {
    return startVertexIndex * 31 + endVertexIndex;
  }

  @Override
  public String toString() {
    return "[" + startVertexIndex + ", " + endVertexIndex + ")";
  }
}
