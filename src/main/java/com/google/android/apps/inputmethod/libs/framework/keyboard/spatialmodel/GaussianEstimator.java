package com.google.android.apps.inputmethod.libs.framework.keyboard.spatialmodel;

/**
 * Axis-aligned two-dimensional Gaussian over touch positions. The per-axis factors and the
 * normalizer are computed once, so each estimate costs a few multiplies and at most one exp.
 */
public class GaussianEstimator {
  private float inverseVarianceX, inverseVarianceY;
  private float logNormalizer;
  private float meanX, meanY;
  private float normalizer;
  
  /**
   * Constructs a {@link GaussianEstimator} with the given means and variances.
   *
   * @param meanX Mean of the Gaussian random variable for the x axis.
   * @param meanY Mean of the Gaussian random variable for the y axis.
   * @param varianceX Variance of the Gaussian random variable for the x axis.
   * @param varianceY Variance of the Gaussian random variable for the y axis.
   */
  public GaussianEstimator(float meanX, float meanY, float varianceX, float varianceY) {
    this.meanX = meanX;
    this.meanY = meanY;
    
    float determinant = varianceY * varianceX;
    inverseVarianceX = 1.0f / varianceX;
    inverseVarianceY = 1.0f / varianceY;
    
    normalizer = 1.0f / (float) (2 * Math.PI * Math.sqrt(
        determinant));
    // Cached so that estimateInLogSpace can add this value instead of multiplying. It stays finite
    // only while normalizer is positive.
    logNormalizer = (float) Math.log(normalizer);
  }
  
  /**
   * Returns the estimated probability that the given point is a key touch.
   */
  public float estimate(float pointX, float pointY) {
    float offsetX = pointX - meanX;
    float offsetY = pointY - meanY;
    float exponent = offsetX * inverseVarianceX * offsetX
        + offsetY * inverseVarianceY * offsetY;
    return normalizer * (float) Math.exp(-0.5 * exponent);
  }
  
  /**
   * Returns the estimated log-space probability that the given point is a key touch.
   */
  public float estimateInLogSpace(float pointX, float pointY) {
    float offsetX = pointX - meanX;
    float offsetY = pointY - meanY;
    float exponent = offsetX * inverseVarianceX * offsetX
        + offsetY * inverseVarianceY * offsetY;
    // Equals log(estimate(x, y)) but skips exp, so points far from the mean keep distinct finite
    // scores instead of underflowing to zero.
    return logNormalizer + (-0.5f * exponent);
  }
}
