/*
 * For taps, replaces a single key press with one event that lists the touched key and nearby keys,
 * each weighted by the spatial model's probability at the touch point. Slides, and taps where no
 * neighbour is kept, go to the base handler unchanged. The spatial model is built lazily from the
 * current keyboard view on the first tap, dropped when the view changes and invalidated when the
 * layout changes. The keys, weights and keyDatas lists are scratch buffers cleared on each tap,
 * with index 0 always the touched key.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.handler;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IMotionEventHandlerDelegate;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.SpatialModel;

public class SpatialModelMotionEventHandler extends BasicMotionEventHandler {
    /**
     * Parallel to weights: the touched key first, then the accepted neighbours.
     */
    private ArrayList<SoftKeyView> keys = new ArrayList<>();
    private ArrayList<Float> weights = new ArrayList<>();
    private SpatialModel spatialModel;
    private ArrayList<KeyData> keyDatas = new ArrayList<>();
    /**
     * How far below the touched key's probability a neighbour may score and still be kept; 0 or
     * less keeps every nearby neighbour.
     */
    private float correctionFraction = 0.0f;

    @Override
    public void initialize(Context context, IMotionEventHandlerDelegate delegate) {
        super.initialize(context, delegate);
        // A base of 1 returns the resource fraction unscaled.
        this.correctionFraction = context.getResources().getFraction(R.fraction.spatial_correction_fraction, 1, 1);
    }

    @Override
    public void setSoftKeyboardView(SoftKeyboardView softKeyboardView) {
        if (this.keyboardView != softKeyboardView) {
            // Cleared before the base stores the new view, so that the next tap rebuilds the model
            // for that view.
            this.spatialModel = null;
        }
        super.setSoftKeyboardView(softKeyboardView);
    }

    @Override
    public void onSoftKeyboardViewLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onSoftKeyboardViewLayout(changed, left, top, right, bottom);
        if (changed && this.spatialModel != null) {
            this.spatialModel.invalidate();
        }
    }

    @Override
    public void fireKeyData(TouchActionBundle touchActionBundle, Action action, KeyData keyData, SoftKeyDef softKeyDef, boolean longPress, boolean repeat, boolean sliding) {
        // A null key data or bundle fires nothing.
        if (!(keyData == null || touchActionBundle == null)) {
            if (sliding) {
                // Slides bypass the model and always reach the base handler marked as sliding.
                super.fireKeyData(touchActionBundle, action, keyData, softKeyDef, longPress, repeat, true);
            } else {
                if (this.spatialModel == null) {
                    this.spatialModel = new SpatialModel(this.keyboardView);
                }
                this.keys.clear();
                this.weights.clear();
                SpatialModel spatialModel = this.spatialModel;
                int x = (int) touchActionBundle.currentX;
                int y = (int) touchActionBundle.currentY;
                SoftKeyView softKeyView = touchActionBundle.currentKeyView;
                float fraction = this.correctionFraction;
                this.keys.add(softKeyView);
                int keyIndex = spatialModel.keyLayout.keyViews.indexOfKey(softKeyView.getId());
                // A touched key outside the model's layout, or not eligible, gets weight 1.0 and
                // no neighbours, so it falls through to the base handler.
                if (keyIndex < 0 || !SpatialModel.isEligible(softKeyView)) {
                    this.weights.add(Float.valueOf(1.0f));
                } else {
                    // Probabilities take scaled coordinates, while the neighbour distance check
                    // below uses the raw pixel position.
                    float modelX = x * spatialModel.scaleX;
                    float modelY = y * spatialModel.scaleY;
                    this.weights.add(Float.valueOf(spatialModel.keyModels[keyIndex].getProbability(modelX, modelY)));
                    // The candidate lists live on the shared model. candidateIndices holds
                    // positions into candidateKeys and candidateScores, so sorting the indices
                    // keeps keys and scores paired.
                    spatialModel.candidateIndices.clear();
                    spatialModel.candidateScores.clear();
                    spatialModel.candidateKeys.clear();
                    int length = spatialModel.neighbors[keyIndex].length;
                    int candidateCount = 0;
                    for (int i = 0; i < length; i++) {
                        int neighborIndex = spatialModel.neighbors[keyIndex][i];
                        SoftKeyView neighbor = spatialModel.keyLayout.keyViews.valueAt(neighborIndex);
                        if (SpatialModel.isEligible(neighbor)) {
                            float neighborLeft = spatialModel.keyLayout.lefts[neighborIndex];
                            float neighborTop = spatialModel.keyLayout.tops[neighborIndex];
                            // An eligible neighbour counts only when the touch point lies within
                            // maxDistance of its rectangle.
                            if (SpatialModel.distanceToRect(neighborLeft, spatialModel.keyLayout.widths[neighborIndex] + neighborLeft, neighborTop, spatialModel.keyLayout.heights[neighborIndex] + neighborTop, x, y) < spatialModel.maxDistance) {
                                spatialModel.candidateIndices.add(Integer.valueOf(candidateCount));
                                spatialModel.candidateKeys.add(neighbor);
                                spatialModel.candidateScores.add(Float.valueOf(spatialModel.keyModels[neighborIndex].getProbability(modelX, modelY)));
                                candidateCount++;
                            }
                        }
                    }
                    Collections.sort(spatialModel.candidateIndices, spatialModel.scoreComparator);
                    float touchedScore = this.weights.get(0).floatValue();
                    if (fraction > 0.0f) {
                        // Keep only neighbours scoring within the correction fraction of the touched key.
                        float cutoff = touchedScore - fraction;
                        for (Integer candidate : spatialModel.candidateIndices) {
                            float score = spatialModel.candidateScores.get(candidate.intValue()).floatValue();
                            // The loop stops at the first candidate below the cutoff in sorted
                            // order. With a touched score of 0.8 and a fraction of 0.3, the cutoff
                            // is 0.5, so a neighbour at 0.6 is kept and one at 0.4 ends the loop.
                            if (score < cutoff) {
                                break;
                            }
                            this.keys.add(spatialModel.candidateKeys.get(candidate.intValue()));
                            this.weights.add(Float.valueOf(score));
                        }
                    } else {
                        // With no positive fraction, every nearby neighbour is kept in sorted
                        // order.
                        for (Integer candidate : spatialModel.candidateIndices) {
                            this.keys.add(spatialModel.candidateKeys.get(candidate.intValue()));
                            this.weights.add(spatialModel.candidateScores.get(candidate.intValue()));
                        }
                    }
                }
                // With no kept neighbour, the press goes to the base handler as an ordinary
                // non-sliding tap.
                if (this.keys.size() <= 1) {
                    super.fireKeyData(touchActionBundle, action, keyData, softKeyDef, longPress, repeat, false);
                    return;
                }
                this.delegate.declareTargetHandler();
                this.keyDatas.clear();
                for (SoftKeyView key : this.keys) {
                    // Each key contributes the first key data of its PRESS action, so every listed
                    // key needs one.
                    this.keyDatas.add(key.getActionDef(Action.PRESS).keyDatas[0]);
                }
                if (BasicMotionEventHandler.isTriggerAction(action)) {
                    this.delegate.declareTargetHandler();
                }
                Event event = Event.obtain().stampEventTime();
                event.action = action;
                // Arrays already held by the event are released before pooled arrays sized to the
                // lists are attached.
                event.releaseArrays();
                event.keyDatas = this.keyDatas.toArray(Event.obtainKeyDataArray(this.keyDatas.size()));
                int size = this.weights.size();
                float[] scores = Event.obtainFloatArray(size);
                for (int i = 0; i < size; i++) {
                    scores[i] = this.weights.get(i);
                }
                event.scores = scores;
                // One score per key data, in the same order as keys and weights.
                event.validateKeyDataAndScores();
                Event positionedEvent = event.setPosition(touchActionBundle.currentX, touchActionBundle.currentY);
                positionedEvent.pressure = touchActionBundle.prevDownY;
                positionedEvent.metaKeyMask = super.getKeyboardId();
                positionedEvent.eventType = 1;
                // The event carries the raw touch position and is fired through the delegate.
                this.delegate.fireEvent(positionedEvent);
            }
        }
    }
}
