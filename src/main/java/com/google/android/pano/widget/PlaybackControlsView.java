/*
 * Builds a media transport bar of previous, rewind, play, fast-forward and next buttons, plus a
 * seek bar with position and duration text, and turns D-pad and motion input into seek speeds.
 * Control flags come from attributes or setControlFlags, and updateControls uses them to decide
 * which buttons show; setControlFlags posts that update to the handler. Key presses and motion
 * axis changes feed per-source SeekState records. applySeek turns them into a signed speed, and
 * setSeekOffset turns them into focus moves and button offsets. endSeek, also run when this view
 * stops being visible, stops motion and pending seeks.
 */
package com.google.android.pano.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.BaseControlsView;
import unnamed.HideSeekRunnable;
import unnamed.PlaybackObserver;
import unnamed.R;
import unnamed.StateDrawable;
import unnamed.UpdateControlsRunnable;

/** The playback controls for media playback. */
public class PlaybackControlsView extends BaseControlsView implements View.OnClickListener {

    /**
     * Two shared drawable states: index 0 for the enabled and focused state at full alpha and
     * scale, index 1 with the empty state set at alpha 100 and 0.73 scale; every StateDrawable
     * built here uses them.
     */
    private static final StateDrawable.State[] seekStates = new StateDrawable.State[2];
    /**
     * Last value passed to setSeekOffset. Its sign picks which seek button displays it.
     */
    private float seekOffset;
    /**
     * Bit set of controls: 1 previous, 2 rewind, 4 play, 0x10 pause, 0x40 fast-forward, 0x80 next,
     * as built in readAttributes; updateControls reads only 1, 2, 0x40 and 0x80.
     */
    private int controlFlags;
    private Resources resources;
    private ImageButton previousButton;
    private SeekBar seekBar;
    private TextView positionText;
    private SeekButton rewindButton;
    private StateDrawable nextDrawable;
    private boolean playbackReady;
    private ImageButton nextButton;
    private TextView durationText;
    private SeekButton fastForwardButton;
    private StateDrawable previousDrawable;
    private boolean seekEnabled;
    private ImageButton playButton;
    private boolean fastForwardEnabled;
    private boolean skipEnabled;
    private boolean nextEnabled;
    private Runnable hideSeekRunnable;
    private Runnable updateControlsRunnable;
    /**
     * Signed seek speed last applied by applySeek; 0 means not seeking.
     */
    private float currentSpeed;
    private int positionMs;
    private int durationMs;
    /**
     * One SeekState per input: motion axis, pending and D-pad key seeks.
     */
    private SeekState motionSeekState;
    private SeekState pendingSeekState;
    private SeekState keySeekState;
    private Handler handler;
    /**
     * Set when a key press was handled as a seek, so the next event with action 1 is swallowed
     * once and clears it.
     */
    private boolean keyConsumed;
    /**
     * True while a seek button holds focus because of an offset; lets key seeking continue after
     * play loses focus and tells setSeekOffset to hand focus back to play.
     */
    private boolean seekFocused;

    public PlaybackControlsView(final Context context) {
        this(context, null);
    }

    public PlaybackControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hideSeekRunnable = new HideSeekRunnable(this);
        updateControlsRunnable = new UpdateControlsRunnable(this);
        new PlaybackObserver(this);
        currentSpeed = 0;
        // -1 marks position and duration as unknown, which hides their text in
        // updatePositionViews.
        positionMs = -1;
        durationMs = -1;
        motionSeekState = new SeekState();
        pendingSeekState = new SeekState();
        keySeekState = new SeekState();
        handler = new Handler();
        keyConsumed = false;
        seekFocused = false;
        // Runs last because it uses the handler and flags set above.
        initViews();
    }

    /**
     * Rewind (2) and fast-forward (0x40) bits are always added, so both seek directions end up
     * enabled. E.g. 0x80 becomes 0xC2. The update is posted, so the buttons change on a later
     * handler pass, not during this call.
     */
    public void setControlFlags(int flags) {
        flags = flags | 2 | 0x40;
        controlFlags = flags;
        handler.post(updateControlsRunnable);
    }

    /**
     * A positive offset goes with its tooltip to fast-forward, a negative one, negated, to rewind,
     * and the other button is set to 0. An offset of exactly 0 or 1 also clears the key seek state
     * and resets focus and both buttons through setSeekOffset(0).
     */
    public void applySeekDirection(float offset, String tooltip) {
        if (offset > 0) {
            fastForwardButton.setSeekOffset(offset, tooltip);
            rewindButton.setSeekOffset(0, null);
        } else {
            fastForwardButton.setSeekOffset(0, null);
            rewindButton.setSeekOffset(-offset, tooltip);
        }
        if (offset == 0 || offset == 1) {
            keySeekState.offset = 0;
            keySeekState.active = false;
            setSeekOffset(0);
        }
    }

    /**
     * Beyond ±0.15 the matching seek button, if its direction is enabled, becomes focusable and
     * takes focus. Inside that band, a seek button that had focus becomes unfocusable and focus
     * returns to play. E.g. 0.2 with fast-forward enabled focuses fast-forward; a later 0.1 sends
     * focus back.
     */
    public void setSeekOffset(float offset) {
        if (offset > 0.15f && fastForwardEnabled) {
            fastForwardButton.setFocusable(true);
            fastForwardButton.requestFocus();
            seekFocused = true;
        } else if (offset < -0.15f && seekEnabled) {
            rewindButton.setFocusable(true);
            rewindButton.requestFocus();
            seekFocused = true;
        } else if (seekFocused) {
            fastForwardButton.setFocusable(false);
            rewindButton.setFocusable(false);
            playButton.requestFocus();
            seekFocused = false;
        }
        // Only one button shows the offset; the other is set to 0.
        seekOffset = offset;
        if (seekOffset > 0) {
            fastForwardButton.setSeekOffset(seekOffset);
            rewindButton.setSeekOffset(0);
        } else {
            fastForwardButton.setSeekOffset(0);
            rewindButton.setSeekOffset(-seekOffset);
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
        onControlClicked();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Handled here only when a seek direction is enabled, the source has bit 0x10 and
        // handleSeekMotion reports the event used; otherwise the base class gets it.
        if (isSeekEnabled() && (event.getSource() & 0x10) != 0 && handleSeekMotion(event)) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean isSeekEnabled() {
        return seekEnabled || fastForwardEnabled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // Events whose source has bit 0x200000 skip seek handling entirely.
        if ((event.getSource() & 0x200000) == 2097152) {
            result = super.dispatchKeyEvent(event);
            return result;
        }
        if (event.getAction() == 1 && keyConsumed) {
            keyConsumed = false;
        } else if ((event.getAction() != 0 || (!playButton.hasFocus() && !seekFocused))
                || !isSeekEnabled()) {
            // Reached for any action other than 0, when neither play nor a seek button has focus,
            // or when no seek direction is enabled.
            result = super.dispatchKeyEvent(event);
        } else {
            // Each left or right press moves the key offset by 0.2; other keys keep direction 0
            // and go to the base class.
            float direction = 0;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    direction = -0.2f;
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    direction = 0.2f;
                    break;
                }
            }
            if (direction != 0) {
                SeekState seekState = keySeekState;
                seekState.offset += direction;
                // Moving into a disabled direction stops seeking; applySeek(0, 0) also zeroes the
                // key state, and the event counts as handled only if a key seek was active.
                if (keySeekState.offset < 0 && !seekEnabled) {
                    boolean active = keySeekState.active;
                    applySeek(0, 0);
                    setSeekOffset(0);
                    result = active;
                    keyConsumed = active;
                } else if (keySeekState.offset > 0 && !fastForwardEnabled) {
                    boolean active = keySeekState.active;
                    applySeek(0, 0);
                    setSeekOffset(0);
                    result = active;
                    keyConsumed = active;
                } else {
                    // Clamped to -1..1, so from 0 five right presses reach full speed and a sixth
                    // stays at 1.
                    if (keySeekState.offset > 1) {
                        keySeekState.offset = 1;
                    } else if (keySeekState.offset < -1) {
                        keySeekState.offset = -1;
                    }
                    keySeekState.active = (keySeekState.offset != 0);
                    // applySeek rewrites keySeekState.offset as a multiple of 0.2, and that value
                    // is what setSeekOffset shows.
                    applySeek((int) Math.signum(keySeekState.offset), Math.abs(keySeekState.offset));
                    setSeekOffset(keySeekState.offset);
                    keyConsumed = true;
                    result = keyConsumed;
                }
            } else {
                keyConsumed = false;
                result = super.dispatchKeyEvent(event);
            }
        }
        return result;
    }

    /**
     * Returns true if a pending or a motion seek was active. Each active one is stopped by
     * applySeek(0, 0), which also resets speed and key state.
     */
    public boolean endSeek() {
        Log.d("PlaybackControlsView", "Ending seek");
        boolean result = endPendingSeek();
        if (motionSeekState.active) {
            applySeek(0, 0);
            motionSeekState.active = false;
            result |= true;
        }
        return result;
    }

    protected boolean endPendingSeek() {
        boolean result = false;
        if (pendingSeekState.active) {
            applySeek(0, 0);
            pendingSeekState.active = false;
            result = true;
        }
        return result;
    }

    /**
     * Reads axis 0 and acts only when the value differs from the last one, so repeated identical
     * events return false. Magnitudes below 0.2 are a dead zone that ends the seek. E.g. 0.5
     * applies direction 1 at speed 0.5 and marks the motion seek active; -0.1 then ends it.
     */
    protected boolean handleSeekMotion(MotionEvent motion) {
        boolean result = false;
        float offset = motion.getAxisValue(0);
        if (offset != motionSeekState.offset) {
            motionSeekState.offset = offset;
            float absOffset = Math.abs(offset);
            if (absOffset < 0.2f) {
                setSeekOffset(0);
                result = endSeek();
            } else {
                applySeek((int) Math.signum(offset), absOffset);
                motionSeekState.active = true;
                setSeekOffset(offset);
                result = true;
            }
        }
        return result;
    }

    /**
     * Changes of 0.02 or less in signed speed are skipped unless direction is 0, so stop requests
     * always run. onSeekStateChanged fires only when speed leaves or returns to zero.
     */
    protected void applySeek(int direction, float speed) {
        float signedSpeed = direction * speed;
        boolean changed = Math.abs(signedSpeed - currentSpeed) > 0.02;
        if (changed || direction == 0) {
            if (currentSpeed == 0 && signedSpeed != 0) {
                onSeekStateChanged();
            } else if (currentSpeed != 0 && signedSpeed == 0) {
                onSeekStateChanged();
            }
            currentSpeed = signedSpeed;
            ArrayList<Object> listenersCopy = new ArrayList<Object>(listeners);
            for (Object listener : listenersCopy) {
            }
            keySeekState.active = (direction != 0);
            // Rounds speed down to a step of 0.2: e.g. speed 0.5 forward gives offset 0.4, and the
            // seek buttons below get 0.5 × 10 = 5.
            keySeekState.offset = (float) (Math.floor(speed * 5) / 5 * direction);
            applySeekDirection(speed * 10 * direction, null);
        }
    }

    static {
        seekStates[0] = new StateDrawable.State();
        seekStates[0].alpha = 255;
        seekStates[0].scale = 1.0f;
        seekStates[0].stateSet = (int[]) ENABLED_FOCUSED_STATE_SET.clone();
        seekStates[1] = new StateDrawable.State();
        seekStates[1].alpha = 100;
        seekStates[1].scale = 0.73f;
        seekStates[1].stateSet = (int[]) EMPTY_STATE_SET.clone();
    }

    /**
     * Resets controlFlags and builds previous and next drawables from the default icons;
     * readAttributes builds replacements when those attributes are present.
     */
    @Override
    protected void initDrawables() {
        resources = getContext().getResources();
        controlFlags = 0;
        previousDrawable = new StateDrawable(resources.getDrawable(R.drawable.ic_playback_previous), seekStates);
        nextDrawable = new StateDrawable(resources.getDrawable(R.drawable.ic_playback_next), seekStates);
        new StateDrawable(resources.getDrawable(R.drawable.ic_playback_play), seekStates);
        new StateDrawable(resources.getDrawable(R.drawable.ic_playback_pause), seekStates);
    }

    /**
     * Folds the boolean show attributes into a mask using the bits updateControls reads, and
     * applies custom drawables, tooltips and active or inactive alpha to the seek buttons. E.g.
     * showNext and showPrevious true give 0x81.
     */
    @Override
    protected void readAttributes(Context context, AttributeSet attrs) {
        context.getResources();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PlaybackControlsView);
        int flags = 0;
        for (int i = 0, n = ta.getIndexCount(); i < n; ++i) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.PlaybackControlsView_showFastForward) {
                flags |= ta.getBoolean(attr, false)
                        ? 0x40
                        : 0;
            } else if (attr == R.styleable.PlaybackControlsView_showNext) {
                flags |= ta.getBoolean(attr, false)
                        ? 0x80
                        : 0;
            } else if (attr == R.styleable.PlaybackControlsView_showPlay) {
                flags |= ta.getBoolean(attr, false)
                        ? 4
                        : 0;
            } else if (attr == R.styleable.PlaybackControlsView_showPause) {
                flags |= ta.getBoolean(attr, false)
                        ? 0x10
                        : 0;
            } else if (attr == R.styleable.PlaybackControlsView_showPrevious) {
                flags |= ta.getBoolean(attr, false)
                        ? 1
                        : 0;
            } else if (attr == R.styleable.PlaybackControlsView_showRewind) {
                flags |= ta.getBoolean(attr, false)
                        ? 2
                        : 0;
            } else if (attr == R.styleable.PlaybackControlsView_nextDrawable) {
                int resId = ta.getResourceId(attr, R.drawable.ic_playback_next);
                nextDrawable = new StateDrawable(resources.getDrawable(resId), seekStates);
            } else if (attr == R.styleable.PlaybackControlsView_previousDrawable) {
                int resId = ta.getResourceId(attr, R.drawable.ic_playback_previous);
                previousDrawable = new StateDrawable(resources.getDrawable(resId), seekStates);
            } else if (attr == R.styleable.PlaybackControlsView_fastForwardDrawable) {
                int resId = ta.getResourceId(attr, R.drawable.ic_playback_fast_forward);
                fastForwardButton.setStateDrawable(0, resId);
            } else if (attr == R.styleable.PlaybackControlsView_rewindDrawable) {
                int resId = ta.getResourceId(attr, R.drawable.ic_playback_rewind);
                rewindButton.setStateDrawable(0, resId);
            } else if (attr == R.styleable.PlaybackControlsView_pauseDrawable) {
                int resId = ta.getResourceId(attr, R.drawable.ic_playback_pause);
                new StateDrawable(resources.getDrawable(resId), seekStates);
            } else if (attr == R.styleable.PlaybackControlsView_playDrawable) {
                int resId = ta.getResourceId(attr, R.drawable.ic_playback_play);
                new StateDrawable(resources.getDrawable(resId), seekStates);
            } else if (attr == R.styleable.PlaybackControlsView_seekInactiveAlpha) {
                int alpha = ta.getInteger(attr, 102);
                fastForwardButton.setInactiveAlpha(alpha);
                rewindButton.setInactiveAlpha(alpha);
            } else if (attr == R.styleable.PlaybackControlsView_seekActiveAlpha) {
                int alpha = ta.getInteger(attr, 255);
                fastForwardButton.setActiveAlpha(alpha);
                rewindButton.setActiveAlpha(alpha);
            } else if (attr == R.styleable.PlaybackControlsView_fastForwardTooltip) {
                int tooltipRes = ta.getResourceId(attr, R.drawable.ic_playback_fast_forward_tooltip);
                fastForwardButton.setStateDrawable(1, tooltipRes);
            } else if (attr == R.styleable.PlaybackControlsView_rewindTooltip) {
                int tooltipRes = ta.getResourceId(attr, R.drawable.ic_playback_rewind_tooltip);
                rewindButton.setStateDrawable(1, tooltipRes);
            }
        }
        // Only a non-zero mask is applied, so attributes that are all false or absent leave the
        // flags as they were.
        if (flags != 0) {
            setControlFlags(flags);
        }
        // The TypedArray is recycled only after its last read.
        ta.recycle();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Only a change on this view itself to any visibility other than VISIBLE (0) ends seeking;
        // ancestor changes do not.
        if (this == changedView && visibility != 0) {
            endSeek();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Binds the five buttons to this view's onClick and keeps the seek bar out of focus, so D-pad
     * focus moves among the buttons.
     */
    protected void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.playback_controls_view, this, true);
        previousButton = (ImageButton) findViewById(R.id.playback_previous);
        previousButton.setOnClickListener(this);
        playButton = (ImageButton) findViewById(R.id.playback_play);
        playButton.setOnClickListener(this);
        nextButton = (ImageButton) findViewById(R.id.playback_next);
        nextButton.setOnClickListener(this);
        rewindButton = (SeekButton) findViewById(R.id.playback_rewind);
        rewindButton.setOnClickListener(this);
        fastForwardButton = (SeekButton) findViewById(R.id.playback_fast_forward);
        fastForwardButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.playback_seek_bar);
        seekBar.setFocusable(false);
        positionText = (TextView) findViewById(R.id.playback_position);
        durationText = (TextView) findViewById(R.id.playback_duration);
        // Set before the two calls below, which skip their view updates while it is false.
        playbackReady = true;
        updateControls();
        updatePositionViews();
    }

    public void onPlaybackReady() {
        if (!playbackReady) {
        }
    }

    /**
     * Each text shows only when its value is known (>= 0), and the seek bar only when both are.
     * Times format as m:ss, or h:mm:ss from one hour: 3725000 ms gives 1:02:05, 65000 gives 1:05.
     * The seek bar's max and progress are both in milliseconds.
     */
    public void updatePositionViews() {
        boolean ready = playbackReady;
        int duration = durationMs;
        int position = positionMs;
        Log.d("PlaybackControlsView", new StringBuilder(81).append("Updating position views, ready? ")
                .append(ready).append(" duration: ").append(duration).append(" position: ").append(position).toString());
        if (playbackReady) {
            durationText.setVisibility(durationMs >= 0 ? View.VISIBLE : View.INVISIBLE);
            boolean sVisible = durationMs >= 0 && positionMs >= 0;
            seekBar.setVisibility(sVisible ? View.VISIBLE : View.INVISIBLE);
            positionText.setVisibility(positionMs >= 0 ? View.VISIBLE : View.INVISIBLE);
            if (durationMs >= 0) {
                int hours = (int) (durationMs / 3600000L);
                int minutes = (int) (durationMs % 3600000L / 60000L);
                int seconds = (int) (durationMs % 60000L / 1000L);
                String time = hours == 0
                        ? String.format("%d:%02d", minutes, seconds)
                        : String.format("%d:%02d:%02d", hours, minutes, seconds);
                durationText.setText(time);
                seekBar.setMax(durationMs);
            }
            // Any queued hideSeekRunnable is dropped on every update while ready.
            handler.removeCallbacks(hideSeekRunnable);
            if (positionMs >= 0) {
                int hours = (int) (positionMs / 3600000L);
                int minutes = (int) (positionMs % 3600000L / 60000L);
                int seconds = (int) (positionMs % 60000L / 1000L);
                String time = hours == 0
                        ? String.format("%d:%02d", minutes, seconds)
                        : String.format("%d:%02d:%02d", hours, minutes, seconds);
                positionText.setText(time);
                seekBar.setProgress(positionMs);
            }
        }
    }

    /**
     * Previous shows only when skip is on and rewind is off, and next only when next is on and
     * fast-forward is off, so a seek button takes the place of the skip button on its side. Hidden
     * buttons are GONE, disabled and unfocusable. E.g. 0xC3 shows rewind and fast-forward but
     * neither previous nor next.
     */
    public void updateControls() {
        if (!playbackReady) {
            return;
        }
        seekEnabled = (controlFlags & 2) != 0;
        skipEnabled = (controlFlags & 1) != 0;
        boolean prevVisible = skipEnabled && !seekEnabled;
        previousButton.setVisibility(prevVisible ? View.VISIBLE : View.GONE);
        previousButton.setEnabled(prevVisible);
        previousButton.setFocusable(prevVisible);
        previousButton.setImageDrawable(previousDrawable);
        fastForwardEnabled = (controlFlags & 0x40) != 0;
        nextEnabled = (controlFlags & 0x80) != 0;
        boolean nextVisible = nextEnabled && !fastForwardEnabled;
        nextButton.setVisibility(nextVisible ? View.VISIBLE : View.GONE);
        nextButton.setEnabled(nextVisible);
        nextButton.setFocusable(nextVisible);
        nextButton.setImageDrawable(nextDrawable);
        rewindButton.setVisibility(seekEnabled ? View.VISIBLE : View.GONE);
        fastForwardButton.setVisibility(fastForwardEnabled ? View.VISIBLE : View.GONE);
        requestLayout();
    }


    /**
     * Mutable offset and active flag for one seek input; the constructor starts it inactive at 0.
     */
    public final class SeekState {
        public boolean active;
        public float offset;

        protected SeekState() {
            active = false;
            offset = 0.0f;
        }
    }
}
