/*
 * Turns a horizontal drag that starts on the key matching the config's key code into signed step
 * counts, which it fires as key data through the delegate. A matching down records the pointer and
 * its starting x. Once the repeat delay has passed, a move beyond the slop starts scrubbing. From
 * then on, the horizontal distance from the start is mapped through ascending pixel thresholds,
 * and the step is sent with the start, move or end code whenever it changes. Leaving a vertically
 * padded band around the key's row sends the cancel code and disarms. initialize must run before
 * handle, and reset re-arms the per-gesture state on activate, on touch end and from close.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.handler;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IMotionEventHandlerDelegate;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import unnamed.AccessibilityHelper;
import unnamed.BitmapUtils;
import unnamed.Modes;
import unnamed.ViewBounds;

public class ScrubMotionEventHandler extends AbstractMotionEventHandler {
    private Context context;
    private ScrubTuning tuning;
    private ScrubConfig config;
    private AccessibilityHelper settings;
    private IMotionEventHandlerDelegate delegate;
    private SoftKeyboardView keyboardView;
    /**
     * Whether this gesture may still become a scrub. A quick repeat tap, a press on another key or
     * leaving the row band clears it, and only reset restores it.
     */
    private boolean armed;
    /**
     * Set when a down lands on no key, so that the next MOVE runs the key lookup again as a new
     * press.
     */
    private boolean touchEnded;
    /**
     * A band across the full keyboard width, padded vertically; the tracked pointer leaving it
     * cancels the scrub.
     */
    private Rect keyBounds = new Rect();
    /**
     * The key's own bounds, used by exceedsSlop when the config restricts slop to points outside
     * the key.
     */
    private Rect hitBounds = new Rect();
    /**
     * Holds -1 while no matching press is tracked.
     */
    private int pointerId;
    private float startX;
    private boolean scrubbing;
    /**
     * The step last sent, so that move codes go out only when the step changes.
     */
    private int lastStep;
    private boolean toastShown;
    private long downTime;
    /**
     * Pixels per extra step beyond the last threshold.
     */
    private int stepSize;
    private Event lastEvent;

    /**
     * initialize later writes the loaded thresholds and the invalid flag into this config object.
     */
    public ScrubMotionEventHandler(ScrubConfig config) {
        this.config = config;
    }

    @Override
    public void initialize(Context context, IMotionEventHandlerDelegate delegate) {
        this.context = context;
        Resources resources = context.getResources();
        // The arguments follow ScrubTuning's parameter order, where minStep and maxStep come
        // before slop.
        this.tuning = new ScrubTuning(delegate,
                resources.getInteger(R.integer.scrub_double_tap_window),
                resources.getInteger(R.integer.scrub_repeat_delay),
                resources.getDimensionPixelSize(R.dimen.scrub_min_step),
                resources.getDimensionPixelSize(R.dimen.scrub_max_step),
                resources.getDimensionPixelSize(R.dimen.scrub_slop),
                resources.getInteger(R.integer.scrub_toast_delay),
                resources.getDimensionPixelSize(R.dimen.scrub_vertical_padding));
        this.delegate = delegate;
        ScrubConfig scrubConfig = this.config;
        // Thresholds are read as pixel offsets and must strictly increase. The first value not
        // above its predecessor (for example 10, 20, 20 at the third entry) marks the config
        // invalid and leaves an empty array, and handle then ignores every event. The typed array
        // is recycled on both exits.
        TypedArray typedArray = resources.obtainTypedArray(scrubConfig.thresholdsResId);
        float[] thresholds = new float[typedArray.length()];
        int i = 0;
        while (true) {
            if (i >= thresholds.length) {
                typedArray.recycle();
                break;
            }
            thresholds[i] = typedArray.getDimensionPixelOffset(i, 0);
            if (i > 0 && thresholds[i] <= thresholds[i - 1]) {
                scrubConfig.thresholdsInvalid = true;
                typedArray.recycle();
                thresholds = new float[0];
                break;
            }
            i++;
        }
        scrubConfig.thresholds = thresholds;
        this.settings = AccessibilityHelper.getInstance(context);
    }

    @Override
    public void activate() {
        super.activate();
        // Starts each activation armed, with no tracked pointer.
        reset();
    }

    @Override
    public void setSoftKeyboardView(SoftKeyboardView softKeyboardView) {
        // Only a different view closes the handler, resetting the gesture and dropping the old
        // view before the new one is stored.
        if (softKeyboardView != this.keyboardView) {
            close();
            this.keyboardView = softKeyboardView;
        }
    }

    @Override
    public void handle(MotionEvent motionEvent) {
        boolean matchesKey = true;
        // Runs only while the accessibility helper's enabled flag is off or a scrub is already
        // running, and only with valid thresholds. Otherwise nothing here runs, including the
        // reset on touch end.
        if ((!this.settings.enabled || this.scrubbing) && !this.config.thresholdsInvalid) {
            if (this.armed) {
                int actionMasked = motionEvent.getActionMasked();
                // A new press is either a DOWN, or a MOVE after a down that found no key, so a
                // finger that slides onto the key can start tracking there.
                if (actionMasked == MotionEvent.ACTION_DOWN || (actionMasked == MotionEvent.ACTION_MOVE && this.touchEnded)) {
                    // A press within the double-tap window after the delegate's latest finger-up
                    // disarms the gesture. For example, with the last up at 1000 ms and a 300 ms
                    // window, a down at 1200 ms disarms, while a down at 1300 ms is handled.
                    if (motionEvent.getEventTime() < this.delegate.getLatestFingerUpTime() + this.tuning.doubleTapWindow) {
                        this.armed = false;
                    } else {
                        View view;
                        if (this.keyboardView == null) {
                            view = null;
                        } else {
                            view = this.keyboardView.findTouchedView(motionEvent, motionEvent.getActionIndex());
                        }
                        if (view == null) {
                            this.touchEnded = true;
                            this.armed = true;
                        } else {
                            this.touchEnded = false;
                            // The key matches only when its PRESS action exists and that action's
                            // first key data carries the configured key code.
                            ActionDef pressActionDef = ((SoftKeyView) view).lookupActionDef(Action.PRESS);
                            if (pressActionDef == null) {
                                matchesKey = false;
                            } else if (pressActionDef.keyDatas[0].keyCode != this.config.keyCode) {
                                matchesKey = false;
                            }
                            if (matchesKey) {
                                ViewBounds.getBounds(view, this.keyboardView, this.keyBounds);
                                // For example, a key from 100 to 160 px with 20 px padding gives a
                                // band from 80 to 180 px.
                                this.keyBounds.left = 0;
                                this.keyBounds.right = this.keyboardView.getWidth();
                                this.keyBounds.top = (int) (this.keyBounds.top - this.tuning.verticalPadding);
                                this.keyBounds.bottom = (int) (this.keyBounds.bottom + this.tuning.verticalPadding);
                                ViewBounds.getBounds(view, this.keyboardView, this.hitBounds);
                                int actionIndex = motionEvent.getActionIndex();
                                this.pointerId = motionEvent.getPointerId(actionIndex);
                                this.startX = motionEvent.getX(actionIndex);
                                this.downTime = motionEvent.getEventTime();
                                this.toastShown = false;
                                // MOVE mode uses the smaller step, so each extra step needs less
                                // travel; the cast truncates to whole pixels.
                                this.stepSize = (int) (this.config.mode == Modes.ScrubMode.MOVE ? this.tuning.minStep : this.tuning.maxStep);
                            } else {
                                this.armed = false;
                            }
                        }
                    }
                } else if (this.pointerId != -1) {
                    if (this.scrubbing) {
                        handleScrub(motionEvent, false);
                    } else if (motionEvent.getEventTime() >= this.downTime + this.tuning.repeatDelay) {
                        boolean moved = false;
                        int pointerIndex = motionEvent.findPointerIndex(this.pointerId);
                        if (pointerIndex != -1) {
                            int historySize = motionEvent.getHistorySize();
                            for (int i3 = 0; i3 < historySize; i3++) {
                                if (exceedsSlop(motionEvent.getHistoricalX(pointerIndex, i3), motionEvent.getHistoricalY(pointerIndex, i3))) {
                                    moved = true;
                                    break;
                                }
                            }
                            if (!moved && exceedsSlop(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex))) {
                                moved = true;
                            }
                        }
                        if (moved) {
                            this.scrubbing = true;
                            // The delegate learns that this handler is the target before the first
                            // key data goes out.
                            this.tuning.delegate.declareTargetHandler();
                            this.lastStep = 0;
                            handleScrub(motionEvent, true);
                        }
                    }
                }
            }
            // A lifted or cancelled tracked pointer re-arms the handler, whether or not this
            // gesture scrubbed.
            if (isTouchEnding(motionEvent)) {
                reset();
            }
        }
    }

    /**
     * Vertical motion never counts, and with restrictToBounds a point inside the key never counts
     * either. Otherwise x must be at least slop pixels from the start: with slop 24 and start 100,
     * x 124 qualifies and x 123 does not.
     */
    private final boolean exceedsSlop(float x, float y) {
        return (!this.config.restrictToBounds || !this.hitBounds.contains((int) x, (int) y)) && Math.abs(x - this.startX) >= this.tuning.slop;
    }

    /**
     * Leaves the bounds, downTime and toastShown as they are; the next matching press overwrites
     * them.
     */
    @Override
    public void reset() {
        this.armed = true;
        this.touchEnded = false;
        this.stepSize = 0;
        this.startX = 0.0f;
        this.pointerId = -1;
        this.scrubbing = false;
        this.lastStep = 0;
    }

    /**
     * Has three outcomes: the keyboard-state case below, a step computed while the pointer stays
     * inside the row band, or a cancel once the pointer leaves the band.
     */
    private final void handleScrub(MotionEvent motionEvent, boolean starting) {
        // With this keyboard state set, only a hint toast is shown once the delay has passed.
        if ((this.delegate.getKeyboard().getStates() & 0x2000000000000L) != 0L) {
            // The toast appears at most once per press, on the first event at least the toast
            // delay after the down.
            if (!this.toastShown && this.downTime + this.tuning.toastDelay <= motionEvent.getEventTime()) {
                Toast.makeText(this.context, R.string.scrub_not_available, Toast.LENGTH_SHORT).show();
                this.toastShown = true;
            }
        } else if (this.keyBounds.contains((int) motionEvent.getX(motionEvent.findPointerIndex(this.pointerId)), (int) motionEvent.getY(motionEvent.findPointerIndex(this.pointerId)))) {
            float deltaX = motionEvent.getX(motionEvent.findPointerIndex(this.pointerId)) - this.startX;
            int step = 0;
            if (deltaX != 0.0f) {
                int direction = deltaX > 0.0f ? 1 : -1;
                float distance = Math.abs(deltaX);
                float[] thresholds = this.config.thresholds;
                float threshold = 0.0f;
                int level = 1;
                // The step counts the thresholds passed. With thresholds 10, 30, 60 and stepSize
                // 20, a distance of 25 stops at level 2, giving step 1. A distance of 100 runs off
                // the end, so the step is (100 - 60) / 20 + 3 = 5. A leftward drag gives the
                // negative value.
                while (true) {
                    if (level > thresholds.length) {
                        // Past the last threshold, every further stepSize pixels adds one step.
                        level--;
                        step = direction * ((int) ((distance - threshold) / this.stepSize + level));
                        break;
                    }
                    threshold = thresholds[level - 1];
                    // A distance exactly equal to a threshold counts as having passed it.
                    if (distance < threshold) {
                        step = direction * (level - 1);
                        break;
                    }
                    level++;
                }
            }
            // The code priority is start, then end, then move, and the step travels as the key
            // data's value.
            if (starting || this.lastStep != step || isTouchEnding(motionEvent)) {
                sendKeyData(new KeyData(starting ? this.config.startCode : isTouchEnding(motionEvent) ? this.config.endCode : this.config.moveCode, null, Integer.valueOf(step)));
                this.lastStep = step;
            }
        } else {
            // Disarming means later events reach only the touch-end reset; the cancel key data
            // carries no value.
            this.armed = false;
            sendKeyData(new KeyData(this.config.cancelCode, null, null));
        }
    }

    /**
     * Wraps the key data in a PRESS event carrying the keyboard's current meta key mask.
     */
    private final void sendKeyData(KeyData keyData) {
        Event event = Event.obtain().stampEventTime();
        event.metaKeyMask = BitmapUtils.getMetaKeyMask(this.tuning.delegate.getKeyboard());
        event.action = Action.PRESS;
        event = event.setKeyData(keyData);
        event.eventType = 5;
        this.lastEvent = event;
        this.tuning.delegate.fireEvent(this.lastEvent);
    }

    /**
     * With no tracked pointer, the lookup gives -1, which never equals an action index.
     */
    private final boolean isTouchEnding(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        int pointerIndex = motionEvent.findPointerIndex(this.pointerId);
        return actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL || (actionMasked == MotionEvent.ACTION_POINTER_UP && pointerIndex == motionEvent.getActionIndex());
    }

    @Override
    public void close() {
        reset();
        this.keyboardView = null;
    }

    /**
     * Per-key settings. initialize fills thresholds and thresholdsInvalid, mode picks the step
     * size, and the four codes label the start, move, end and cancel key data.
     */
    public static final class ScrubConfig {
        public float[] thresholds;
        public boolean thresholdsInvalid;
        public final int keyCode;
        public final boolean restrictToBounds;
        public final int mode;
        public final int startCode;
        public final int moveCode;
        public final int endCode;
        public final int cancelCode;
        public int thresholdsResId;

        ScrubConfig(int keyCode, boolean restrictToBounds, int mode, int startCode, int moveCode, int endCode,
                int cancelCode, int thresholdsResId) {
            this.keyCode = keyCode;
            this.restrictToBounds = restrictToBounds;
            this.mode = mode;
            this.startCode = startCode;
            this.moveCode = moveCode;
            this.endCode = endCode;
            this.cancelCode = cancelCode;
            this.thresholdsResId = thresholdsResId;
        }
    }

    /**
     * Resource-loaded values shared by every gesture. The time values are milliseconds compared
     * with event times, and the rest are pixels.
     */
    static final class ScrubTuning {
        public final IMotionEventHandlerDelegate delegate;
        public final long doubleTapWindow;
        public final long repeatDelay;
        public final float slop;
        public final float minStep;
        public final float maxStep;
        public final long toastDelay;
        public final float verticalPadding;

        ScrubTuning(IMotionEventHandlerDelegate delegate, long doubleTapWindow, long repeatDelay, float minStep,
                float maxStep, float slop, long toastDelay, float verticalPadding) {
            this.delegate = delegate;
            this.doubleTapWindow = doubleTapWindow;
            this.repeatDelay = repeatDelay;
            this.slop = slop;
            this.minStep = minStep;
            this.maxStep = maxStep;
            this.toastDelay = toastDelay;
            this.verticalPadding = verticalPadding;
        }
    }
}
