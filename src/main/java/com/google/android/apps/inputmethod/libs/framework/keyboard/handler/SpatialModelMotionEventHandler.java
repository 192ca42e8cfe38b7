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
import java.util.List;

import unnamed.SpatialModel;

/**
 * Sends the touched key together with nearby keys, each weighted by the spatial model, so a later
 * stage can correct the touch.
 */
public class SpatialModelMotionEventHandler extends BasicMotionEventHandler {
    private ArrayList<SoftKeyView> keys = new ArrayList<>();
    private ArrayList<Float> weights = new ArrayList<>();
    private SpatialModel spatialModel;
    private ArrayList<KeyData> keyDatas = new ArrayList<>();
    private float correctionFraction = 0.0f;

    @Override
    public void initialize(Context context, IMotionEventHandlerDelegate iMotionEventHandlerDelegate) {
        super.initialize(context, iMotionEventHandlerDelegate);
        this.correctionFraction = context.getResources().getFraction(2131623948, 1, 1);
    }

    @Override
    public void setSoftKeyboardView(SoftKeyboardView softKeyboardView) {
        // A new view has a different layout, so the model is dropped and rebuilt lazily on the
        // next key.
        if (this.keyboardView != softKeyboardView) {
            this.spatialModel = null;
        }
        super.setSoftKeyboardView(softKeyboardView);
    }

    @Override
    public void onSoftKeyboardViewLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onSoftKeyboardViewLayout(z, i, i2, i3, i4);
        // The model is invalidated only when the layout actually changed.
        if (z && this.spatialModel != null) {
            this.spatialModel.invalidate();
        }
    }

    @Override
    public void fireKeyData(TouchActionBundle touchActionBundle, Action action, KeyData keyData, SoftKeyDef softKeyDef, boolean z, boolean z2, boolean z3) {
        if (!(keyData == null || touchActionBundle == null)) {
            // The final flag bypasses the spatial model and sends the plain key data.
            if (z3) {
                super.fireKeyData(touchActionBundle, action, keyData, softKeyDef, z, z2, true);
            } else {
                if (this.spatialModel == null) {
                    this.spatialModel = new SpatialModel(this.keyboardView);
                }
                this.keys.clear();
                this.weights.clear();
                SpatialModel spatialModel = this.spatialModel;
                int i = (int) touchActionBundle.currentX;
                int i2 = (int) touchActionBundle.currentY;
                SoftKeyView softKeyView = touchActionBundle.currentKeyView;
                ArrayList<SoftKeyView> arrayList = this.keys;
                ArrayList<Float> arrayList2 = this.weights;
                float f = this.correctionFraction;
                arrayList.add(softKeyView);
                int keyIndex = spatialModel.keyLayout.keyViews.indexOfKey(softKeyView.getId());
                // A key unknown to the model, or one that is not eligible, gets weight 1 and no
                // neighbours.
                if (keyIndex < 0 || !SpatialModel.isEligible(softKeyView)) {
                    arrayList2.add(Float.valueOf(1.0f));
                } else {
                    // Touch coordinates are scaled into model space for the probabilities, but
                    // distances use raw pixels.
                    float f2 = i * spatialModel.scaleX;
                    float f4 = i2 * spatialModel.scaleY;
                    arrayList2.add(Float.valueOf(spatialModel.keyModels[keyIndex].getProbability(f2, f4)));
                    spatialModel.candidateIndices.clear();
                    spatialModel.candidateScores.clear();
                    spatialModel.candidateKeys.clear();
                    int length = spatialModel.neighbors[keyIndex].length;
                    int i3 = 0;
                    for (int i4 = 0; i4 < length; i4++) {
                        int i5 = spatialModel.neighbors[keyIndex][i4];
                        SoftKeyView softKeyView2 = spatialModel.keyLayout.keyViews.valueAt(i5);
                        if (SpatialModel.isEligible(softKeyView2)) {
                            float f5 = spatialModel.keyLayout.lefts[i5];
                            float f6 = spatialModel.keyLayout.tops[i5];
                            // Only eligible neighbours closer than maxDistance become candidates.
                            if (SpatialModel.distanceToRect(f5, spatialModel.keyLayout.widths[i5] + f5, f6, spatialModel.keyLayout.heights[i5] + f6, i, i2) < spatialModel.maxDistance) {
                                int i6 = i3 + 1;
                                spatialModel.candidateIndices.add(Integer.valueOf(i3));
                                spatialModel.candidateKeys.add(softKeyView2);
                                spatialModel.candidateScores.add(Float.valueOf(spatialModel.keyModels[i5].getProbability(f2, f4)));
                                i3 = i6;
                            }
                        }
                    }
                    // Sorts candidate indices using the model's score comparator, while scores and
                    // keys stay in insertion order.
                    Collections.sort(spatialModel.candidateIndices, spatialModel.scoreComparator);
                    f2 = arrayList2.get(0).floatValue();
                    // Break is valid only if the sort puts the highest scores first; the first
                    // score below the cutoff ends the list.
                    if (f > 0.0f) {
                        // Keep only neighbours scoring within the correction fraction of the touched key.
                        float f7 = f2 - f;
                        for (Integer intValue : spatialModel.candidateIndices) {
                            f = spatialModel.candidateScores.get(intValue.intValue()).floatValue();
                            if (f < f7) {
                                break;
                            }
                            arrayList.add(spatialModel.candidateKeys.get(intValue.intValue()));
                            arrayList2.add(Float.valueOf(f));
                        }
                    } else {
                        for (Integer intValue2 : spatialModel.candidateIndices) {
                            arrayList.add(spatialModel.candidateKeys.get(intValue2.intValue()));
                            arrayList2.add(spatialModel.candidateScores.get(intValue2.intValue()));
                        }
                    }
                }
                // With no neighbours kept, the ordinary single-key path is used.
                if (this.keys.size() <= 1) {
                    super.fireKeyData(touchActionBundle, action, keyData, softKeyDef, z, z2, false);
                    return;
                }
                this.delegate.declareTargetHandler();
                ArrayList<SoftKeyView> arrayList3 = this.keys;
                this.keyDatas.clear();
                for (SoftKeyView softKeyView3 : arrayList3) {
                    // Each key is represented only by the first key data of its PRESS action.
                    this.keyDatas.add(softKeyView3.getActionDef(Action.PRESS).keyDatas[0]);
                }
                List<KeyData> list = this.keyDatas;
                List<Float> list2 = this.weights;
                if (BasicMotionEventHandler.isTriggerAction(action)) {
                    this.delegate.declareTargetHandler();
                }
                IMotionEventHandlerDelegate iMotionEventHandlerDelegate = this.delegate;
                Event event = Event.obtain().stampEventTime();
                event.action = action;
                event.releaseArrays();
                // keyDatas and scores line up index by index, and the touched key is always first.
                event.keyDatas = list.toArray(Event.obtainKeyDataArray(list.size()));
                int size = list2.size();
                float[] scores = Event.obtainFloatArray(size);
                for (int i7 = 0; i7 < size; i7++) {
                    scores[i7] = list2.get(i7);
                }
                event.scores = scores;
                event.validateKeyDataAndScores();
                Event event2 = event.setPosition(touchActionBundle.currentX, touchActionBundle.currentY);
                event2.pressure = touchActionBundle.prevDownY;
                event2.metaKeyMask = super.getKeyboardId();
                event2.eventType = 1;
                iMotionEventHandlerDelegate.fireEvent(event2);
            }
        }
    }
}
