/*
 * An on-screen keyboard for entering symbols with a D-pad, joystick or other motion input. Two
 * NavLinearLayout rows of key buttons are filled from string-array resources, a ViewFlipper shows
 * the page for the current mode, and a confirm button appears only when both rows are visible.
 * setStateWithText chooses the visible rows and rebuilds their keys, optionally keeping only
 * characters found in a filter string; setMode switches the confirm label and the flipper page.
 * Clicks, long clicks, focus colouring and key handling go to listener objects built with a
 * reference to this keyboard. Attaching and detaching send open and close broadcasts, and generic
 * motion events feed a MotionNavigator that moves focus along the primary row.
 */
package com.google.android.pano.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;

import unnamed.ActiveViewKeyListener;
import unnamed.BackspaceClickListener;
import unnamed.ConfirmClickListener;
import unnamed.FirstKeyKeyListener;
import unnamed.HorizontalMoveTracker;
import unnamed.KeyClickListener;
import unnamed.KeyFocusChangeListener;
import unnamed.KeyLongClickListener;
import unnamed.KeyboardFocusChangeListener;
import unnamed.MotionNavigator;
import unnamed.R;
import unnamed.ToggleSymbolsClickListener;

public final class InlineKeyboard extends RelativeLayout {

    /**
     * Modes choose the flipper page and the confirm label: primary is page 0, secondary is page 1.
     */
    public static final int MODE_PRIMARY_SYMBOLS = 1;
    public static final int MODE_SECONDARY_SYMBOLS = 2;

    /**
     * States choose which rows are visible; only STATE_ALL_VISIBLE also shows and enables the
     * confirm button.
     */
    public static final int STATE_PRIMARY_VISIBLE = 1;
    public static final int STATE_SECONDARY_VISIBLE = 2;
    public static final int STATE_ALL_VISIBLE = 3;

    /**
     * Static, so every instance shares it, and it is filled from the first instance's Context. It
     * maps a symbol to its spoken content description.
     */
    private static HashMap symbolNames;

    /**
     * Both are 0, which matches no constant, until onFinishInflate. Setting either to -1 forces
     * the next setState or setMode call to run in full.
     */
    public int state, mode;
    private ColorStateList textColors;
    /**
     * Null unless a textColor attribute was given. Key and confirm focus listeners are attached
     * only when these two colours differ.
     */
    public Integer defaultColor, focusedColor;
    public boolean autoSelect;

    private boolean showExtraKey;
    private ViewFlipper flipper;
    public NavLinearLayout primaryNav;
    public NavLinearLayout secondaryNav;
    private Button confirmButton;
    public View activeView;

    /**
     * dispatchKeyEvent uses it to remember a left or right press before a down press.
     */
    private HorizontalMoveTracker modifierState = new HorizontalMoveTracker();
    private MotionNavigator navigator;

    /**
     * One instance of each listener is shared by every key button.
     */
    private OnClickListener keyClickListener = new KeyClickListener(this);
    private OnLongClickListener keyLongClickListener = new KeyLongClickListener(this);
    private OnFocusChangeListener keyFocusListener = new KeyFocusChangeListener(this);

    /**
     * The child views exist only after onFinishInflate, so the keyboard must be inflated from XML
     * before setState or setMode is called.
     */
    public InlineKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initSymbols(context);
    }

    public InlineKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initSymbols(context);
    }

    private void initSymbols(Context context) {
        // Only the first construction fills the map; later instances reuse it even if their
        // resources would give other text.
        if (symbolNames == null) {
            symbolNames = new HashMap<String, String>(5);
            symbolNames.put("_", context.getResources().getString(R.string.underscore_description));
            symbolNames.put(":", context.getResources().getString(R.string.colon_description));
            symbolNames.put(",", context.getResources().getString(R.string.comma_description));
            symbolNames.put(".", context.getResources().getString(R.string.period_description));
            symbolNames.put("!", context.getResources().getString(R.string.exclamation_description));
            symbolNames.put("?", context.getResources().getString(R.string.question_description));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Adds the keyboard's children to this view; every findViewById below depends on this
        // layout.
        inflater.inflate(R.layout.inline_keyboard, this, true);
        setFocusable(true);
        // The keyboard itself is offered focus before any of its keys.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

        // Setup the confirm button.
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        if (textColors != null) {
            confirmButton.setTextColor(textColors);
        }
        // defaultColor is only set when a text colour is given; without one no focus listener
        // is added.
        if (defaultColor != null && !defaultColor.equals(focusedColor)) {
            confirmButton.setOnFocusChangeListener(keyFocusListener);
        }

        // Initialize the view flipper that toggles between symbol views.
        flipper = (ViewFlipper) findViewById(R.id.symbol_flipper);

        // The toggle symbols button is only shown when the extra key is enabled.
        View toggleSymbols = findViewById(R.id.toggle_symbols);
        toggleSymbols.setOnClickListener(new ToggleSymbolsClickListener());
        toggleSymbols.setVisibility(showExtraKey ? View.VISIBLE : View.GONE);

        View backspace = findViewById(R.id.backspace);
        backspace.setOnClickListener(new BackspaceClickListener());
        primaryNav = (NavLinearLayout) findViewById(R.id.primary_nav);
        secondaryNav = (NavLinearLayout) findViewById(R.id.secondary_nav);

        state = -1; // Need to initialize to an invalid state.
        // Because state was set to -1, this call always runs, showing both rows, building their
        // keys and selecting primary mode.
        setState(STATE_ALL_VISIBLE);
        // This key receives ActiveViewKeyListener: the symbols toggle when it is shown, otherwise
        // backspace.
        activeView = showExtraKey ? toggleSymbols : backspace;
        activeView.setOnKeyListener(new ActiveViewKeyListener(this));
        setOnFocusChangeListener(new KeyboardFocusChangeListener(this));

        navigator = new MotionNavigator(primaryNav);
        navigator.setSensitivity(2.0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sent on every attach; the matching close broadcast is sent before
        // super.onDetachedFromWindow runs.
        getContext().sendBroadcast(new Intent("com.google.android.athome.action.IME_OPEN"));
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().sendBroadcast(new Intent("com.google.android.athome.action.IME_CLOSE"));
        super.onDetachedFromWindow();
    }

    public void setState(int state) {
        setStateWithText(state, null);
    }

    /**
     * Returns at once when the state is unchanged, so a new filter is ignored in that case. Any
     * unknown value falls back to STATE_ALL_VISIBLE.
     */
    public void setStateWithText(int state, String validKeyFilter) {
        if (state == this.state) {
            return;
        }

        switch(state) {
            case STATE_PRIMARY_VISIBLE:
                primaryNav.setVisibility(View.VISIBLE);
                // Only the row being shown is rebuilt; the hidden row keeps its previous keys.
                populateNav(primaryNav, R.array.primary_symbols, validKeyFilter);

                secondaryNav.setVisibility(View.GONE);
                confirmButton.setEnabled(false);
                confirmButton.setVisibility(View.GONE);
                this.state = STATE_PRIMARY_VISIBLE;
                this.mode = MODE_PRIMARY_SYMBOLS;
                flipper.setDisplayedChild(modeToPage(MODE_PRIMARY_SYMBOLS));
                break;
            case STATE_SECONDARY_VISIBLE:
                secondaryNav.setVisibility(View.VISIBLE);
                populateNav(secondaryNav, R.array.secondary_symbols, validKeyFilter);

                primaryNav.setVisibility(View.GONE);
                confirmButton.setEnabled(false);
                confirmButton.setVisibility(View.GONE);
                this.state = STATE_SECONDARY_VISIBLE;
                this.mode = MODE_SECONDARY_SYMBOLS;
                flipper.setDisplayedChild(modeToPage(MODE_SECONDARY_SYMBOLS));
                break;
            case STATE_ALL_VISIBLE:
                secondaryNav.setVisibility(View.VISIBLE);
                populateNav(secondaryNav, R.array.secondary_symbols, validKeyFilter);

                primaryNav.setVisibility(View.VISIBLE);
                populateNav(primaryNav, R.array.primary_symbols, validKeyFilter);

                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(true);
                confirmButton.postInvalidate();
                this.state = STATE_ALL_VISIBLE;
                // Reset to -1 so that setMode always runs and updates the confirm label and
                // flipper page, even if the mode was already primary.
                this.mode = -1;
                setMode(MODE_PRIMARY_SYMBOLS);
            break;
            default:
                // If the state is already STATE_ALL_VISIBLE, this recursive call returns without
                // changes.
                setState(STATE_ALL_VISIBLE);
                break;
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InlineKeyboard);
            // Defaults to false, which hides the symbols toggle and makes backspace the active
            // view.
            showExtraKey = a.getBoolean(R.styleable.InlineKeyboard_showExtraKey, false);
            textColors = a.getColorStateList(R.styleable.InlineKeyboard_textColor);
            // The textColor attribute is optional; getColorStateList returns null when it is
            // missing.
            if (textColors != null) {
                defaultColor = textColors.getDefaultColor();
                // The colour for the focused state, or the default colour when the list defines no
                // focused colour.
                focusedColor = textColors.getColorForState(new int[]{android.R.attr.state_focused},
                        defaultColor);
            }
            autoSelect = false;
            a.recycle();
        }
    }

    /**
     * Any other mode, including -1, maps to page 0.
     */
    private int modeToPage(int mode) {
        switch(mode) {
            case MODE_PRIMARY_SYMBOLS:
                return 0;
            case MODE_SECONDARY_SYMBOLS:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Does not change which rows are visible. An unknown mode leaves the confirm text unchanged
     * and shows page 0.
     */
    public void setMode(int mode) {
        if (mode == this.mode) {
            return;
        }

        this.mode = mode;

        switch(this.mode) {
            case MODE_PRIMARY_SYMBOLS:
                confirmButton.setText(R.string.confirm_label_primary);
                confirmButton.setContentDescription(
                        getContext().getResources().getString(R.string.confirm_description_primary));
                break;
            case MODE_SECONDARY_SYMBOLS:
                confirmButton.setText(R.string.confirm_label_secondary);
                confirmButton.setContentDescription(
                        getContext().getResources().getString(R.string.confirm_description_secondary));
                break;
            default:
                break;
        }
        final int page = modeToPage(this.mode);
        flipper.setDisplayedChild(page);
        flipper.postInvalidate();
    }

    /**
     * Clears the row, then adds a key for each entry in the array that passes the filter, setting
     * its label, spoken description, typed text, listeners and colours.
     */
    private void populateNav(NavLinearLayout nav, int source, String validKeys) {
        String chars[] = getContext().getResources().getStringArray(source);
        nav.clearItems();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < chars.length; ++i) {
            final String c = chars[i];

            // The filter is a substring test, so a key is kept only if its whole text appears in
            // validKeys; null keeps every key. The underscore key is tested as "_", not as the
            // space it types, so the filter "abc " drops it.
            if (validKeys != null && !validKeys.contains(c)) {
                continue;
            }

            // Inflated against the item container to get its layout params but not attached;
            // addItem attaches it.
            Button button = (Button) inflater.inflate(R.layout.inline_keyboard_key, nav.getItemContainer(), false);
            button.setText(c);
            String name = (String) symbolNames.get(c);
            if (name != null) {
                button.setContentDescription(name);
            }
            // The tag holds the text the key types, so underscore produces a space.
            button.setTag("_".equals(c) ? " " : c);
            button.setOnClickListener(keyClickListener);
            if (defaultColor != null && !defaultColor.equals(focusedColor)) {
                button.setOnFocusChangeListener(keyFocusListener);
            }
            button.setOnLongClickListener(keyLongClickListener);
            if (textColors != null) {
                button.setTextColor(textColors);
            }
            nav.addItem(button);
        }

        // Skipped if the filter removed every key, since item 0 is then null.
        View first = nav.getItem(0);
        if (first != null) {
            // Only the first key of the row gets FirstKeyKeyListener.
            first.setOnKeyListener(new FirstKeyKeyListener(this));
        }
    }

    /**
     * When focus lands outside the row for the current mode, for example on the confirm button,
     * that row's indicator is hidden. This relies on mode being primary or secondary; otherwise
     * nav stays null.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        NavLinearLayout nav = null;

        switch (mode) {
            case MODE_PRIMARY_SYMBOLS:
                nav = primaryNav;
                break;
            case MODE_SECONDARY_SYMBOLS:
                nav = secondaryNav;
                break;
        }

        if (!nav.hasFocus()) {
            nav.hideIndicator();
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent e) {
        // Joystick events skip the navigator and go straight to default handling; events from
        // other sources reach super only after the navigator has seen them.
        if (e.getSource() == InputDevice.SOURCE_JOYSTICK) {
            return super.onGenericMotionEvent(e);
        }

        navigator.processMotionEvent(e);
        return super.onGenericMotionEvent(e);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int dirKey = MotionNavigator.keyCodeToDirection(event.getKeyCode());

        // A left or right press marks a horizontal move for the down-key check below.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                (dirKey == View.FOCUS_LEFT || dirKey == View.FOCUS_RIGHT)) {
            modifierState.setMoved(true);
        }

        // After a horizontal move, a downward move is swallowed until the tracker allows it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (dirKey == View.FOCUS_DOWN)) {
            if (modifierState.hasMoved()) {
                if (!modifierState.canMoveDown()) {
                    return true;
                }
                // Once a down move is allowed, the flag is cleared so later down presses pass
                // straight through.
                modifierState.setMoved(false);
            }
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                final boolean handled = super.dispatchKeyEvent(event);
                return handled;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * A row of keys in an inflated item container with an indicator that slides under the focused
     * key. It also listens to MotionNavigator and moves focus by several keys per motion update.
     */
    public static class NavLinearLayout extends RelativeLayout implements MotionNavigator.Listener {

        private ViewGroup itemContainer;
        private View indicator;
        private int indicatorMargin;

        public NavLinearLayout(Context context) {
            this(context, null);
        }

        public NavLinearLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public NavLinearLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            LayoutInflater li = LayoutInflater.from(context);
            li.inflate(R.layout.nav_linear_layout, this, true);
            itemContainer = (ViewGroup) findViewById(R.id.item_container);

            indicator = findViewById(R.id.indicator);
            indicator.setVisibility(View.GONE);
            // Width of the indicator, used to centre it under a key and to clamp it inside the
            // row.
            indicatorMargin = context.getResources().getDimensionPixelOffset(
                    R.dimen.indicator_width);
        }

        public void clearItems() {
            itemContainer.removeAllViews();
        }

        public void hideIndicator() {
            indicator.setVisibility(View.GONE);
        }

        public void addItem(View child) {
            itemContainer.addView(child);
        }

        public View getItem(int index) {
            return itemContainer.getChildAt(index);
        }

        public ViewGroup getItemContainer() {
            return itemContainer;
        }

        @Override
        public void requestChildFocus(View child, View focused) {
            super.requestChildFocus(child, focused);
            // Moves the item container to the end of this layout's children, so it draws above its
            // siblings.
            itemContainer.bringToFront();
            // Centres the indicator under the focused key and clamps it inside the container. A
            // key at x 200 with width 60 and indicator width 20 gives 200 + 40/2 = 220; in a
            // container 230 wide this is clamped to 210.
            int ind = (int) focused.getX() + (focused.getWidth() - indicatorMargin) / 2;
            if (ind < 0) {
                ind = 0;
            } else if (ind > itemContainer.getWidth() - indicatorMargin) {
                ind = itemContainer.getWidth() - indicatorMargin;
            }
            invalidate();
            // The first time, the indicator jumps into place; while it is visible it slides to the
            // new position over 250 ms with deceleration.
            if (indicator.getVisibility() == View.GONE) {
                indicator.setX(ind);
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.animate().x(ind).setDuration(250).setInterpolator(
                        new DecelerateInterpolator(1.5f)).start();
            }
        }

        @Override
        public boolean onUpdate(MotionNavigator.Update update) {
            // Only updates of type 3 are handled, as directional updates; all other updates return
            // false.
            if (update.type == 3) {
                MotionNavigator.DirectionalUpdate directUpdate = (MotionNavigator.DirectionalUpdate) update;
                // Magnitude is capped at 5, one is added, and each step covers two keys; any
                // direction other than FOCUS_LEFT moves right. With focus at index 3 and magnitude
                // 7 to the right, steps is 6 and the index is 3 + 2*6 = 15, clamped to count - 1.
                // With no focused key, currentIndex is -1.
                int steps = directUpdate.magnitude > 5 ? 5 : directUpdate.magnitude;
                int dir = directUpdate.direction;

                final int currentIndex = itemContainer.indexOfChild(itemContainer.getFocusedChild());
                final int count = itemContainer.getChildCount();

                dir = (dir == View.FOCUS_LEFT) ? -2 : 2;
                steps += 1;

                int index = currentIndex + dir * steps;
                if (index > count - 1) {
                    index = count - 1;
                } else if (index < 0) {
                    index = 0;
                }

                View next = itemContainer.getChildAt(index);

                // next is null only when the container is empty, and the update is then reported
                // as unhandled.
                if (next != null) {
                    next.requestFocus();
                    return true;
                }
            }
            return false;
        }
    }
}
