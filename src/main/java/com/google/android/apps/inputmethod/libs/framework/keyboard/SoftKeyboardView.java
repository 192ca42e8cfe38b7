package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.SoftKeyListHolder;

import java.util.Stack;

import unnamed.AccessibilityHelper;
import unnamed.BitmapUtils;
import unnamed.MetricsFactory;
import unnamed.SoftKeyLayoutHelper;
import unnamed.ViewUtils;

/**
 * Keyboard view hosting soft key views and soft key view holders.
 */
public class SoftKeyboardView extends FrameLayout implements SoftKeyViewListener {

  /** The delegate to handleTouchEvent event. */
  public ISoftKeyboardViewDelegate delegate;

  /** The visibility of the view when it was inflated. */
  public int visibility;

  /** The height value declared in the layout file. */
  public int layoutHeight = LayoutParams.WRAP_CONTENT;

  /** The layout helper, lazily created. */
  private SoftKeyLayoutHelper keyLayoutHelper;

  /** Metrics logger, lazily created. */
  private IMetrics metrics;

  /** Holders for key views. */
  public final SparseArray<ISoftKeyViewsHolder> softKeyViewsHolders =
      new SparseArray<ISoftKeyViewsHolder>();

  /**
   * Key views mapped by their view ID.
   * Not including the soft key view inside soft key view holders. */
  public final SparseArray<SoftKeyView> softKeyViews = new SparseArray<SoftKeyView>();

  /** Last MotionEvent cached for recycle later. */
  public MotionEvent lastTouchEvent;

  /** Last Hover MotionEvent cached for recycle later. */
  public MotionEvent lastHoverEvent;

  /** Whether hover events are handled. */
  public boolean hoverEnabled = true;

  /** The mask color to use when the keyboard is modal. */
  private int maskColor;

  /**
   * If set to true, a mock down event is dispatched to find the touched view.
   */
  private boolean allowMockActionDown;

  /** True if the view receives ACTION_DOWN event */
  private boolean pointerDown;

  /** Pointer ID of current pressed view */
  private int pointerId;

  /**
   * A View tracking the ACTION_DOWN event, if no view is touched, it will be
   * null.
   */
  private View touchedView;

  /** Whether the soft key defs have been set up at least once. */
  public boolean softKeysReady = false;

  /** Whether the view has been laid out with a non-empty size. */
  private boolean laidOut;

  /** Paint for the modal masking layer, so it is only initialized once. */
  private Paint maskPaint;

  /** Whether to show the modal layer. */
  public boolean showMask;

  /** AccessibilityHelper instance keeps track of accessibility state */
  private AccessibilityHelper accessibilityHelper;

  /**
   * Booleans to keep track of which key defs have been applied. Any remaining
   * un-applied key defs will be set to a default state (clearing them). The
   * boolean array are lazy initialized.
   */
  public boolean[] keyDefApplied;
  /**
   * Parallel to softKeyViewsHolders by index; a true entry means that holder received defs during
   * the current setup pass.
   */
  public boolean[] holderDefApplied;

  /** Down time of the injected touch event sequence. */
  private long downTime;

  /**
   * Last applied scale ratios; setRatio pushes new values to children only when one of them
   * differs from these.
   */
  private float widthRatio = 1.0f;
  private float heightRatio = 1.0f;

  /**
   * Initializes the context and app environment for the view.
   */
  public SoftKeyboardView(Context context) {
    super(context);
    allowMockActionDown = true;
    maskColor = defaultMaskColor;

    init();
  }

  /**
   * Initializes the context and app environment for the view.
   */
  public SoftKeyboardView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Read from XML, defaulting to true, so inflated keyboards look up the touched key with a
    // synthetic ACTION_DOWN unless the layout turns it off.
    allowMockActionDown = BitmapUtils.getBoolean(context, attrs, null,
        "allow_mock_action_down", true);
    maskColor = BitmapUtils.getColor(context, attrs, "mask_layer_color", defaultMaskColor);

    init();
  }

  /**
   * Common initialization method of the constructors.
   */
  private final void init() {
    // Keyboard drawing, including the full-size mask rectangle, is composited in a hardware layer.
    ViewUtils.setLayerType(this, View.LAYER_TYPE_HARDWARE);

    accessibilityHelper = AccessibilityHelper.getInstance(getContext());
  }

  /**
   * Hides the mask layer and recycles the cached touch event.
   */
  public final void resetState() {
    hideMask();
    recycleTouchEvent();
  }

  /**
   * Dispatches the draw event. If the modal layer is to be shown on top of the
   * keyboard, a simple gray layer will be drawn after all other drawing is
   * finished.
   */
  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (showMask) {
      if (maskPaint == null) {
        maskPaint = new Paint();
        maskPaint.setColor(maskColor);
      }
      // Drawn after super.dispatchDraw so the mask covers every child key view.
      canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), maskPaint);
    }
  }

  /**
   * Hides the mask layer.
   */
  public final void hideMask() {
    if (showMask) {
      showMask = false;
      invalidate();
    }
  }

  /**
   * Dispatches a touch event and sends event part to the touch listener.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    boolean handled = false;
    // Touches are dropped and reported as unhandled until a layout with a non-zero width or height
    // has happened.
    if (laidOut) {
      if (accessibilityHelper.accessibilityEnabled) {
        // Normal touch behavior when accessibility is on.
        handled = super.dispatchTouchEvent(event);
      } else {
        if (metrics == null) {
          metrics = MetricsFactory.create();
        }
        metrics.logMetrics(101, event);
        // Only one copy is kept: the previous event is recycled before the new one is obtained, so
        // lastTouchEvent stays owned by this view and must not be recycled elsewhere.
        recycleTouchEvent();
        lastTouchEvent = MotionEvent.obtain(event);
        handled = handleTouch(event);
      }
    }
    return handled;
  }

  /**
   * Recycles the most recent touch event.
   */
  public final void recycleTouchEvent() {
    if (lastTouchEvent != null) {
      lastTouchEvent.recycle();
      lastTouchEvent = null;
    }
  }

  /**
   * Hook to process hover event.
   */
  @Override
  public boolean dispatchHoverEvent(MotionEvent event) {
    // With hover disabled the event is still reported as consumed, so it does not reach any other
    // handler.
    return hoverEnabled ? handleHoverEvent(event) : true;
  }

  /**
   * Handles hover event (increase accessibility support).
   * @param event The Hover MotionEvent.
   */
  public final boolean handleHoverEvent(MotionEvent event) {
    // Hover is only acted on while accessibility is enabled and the device id is non-zero.
    if (accessibilityHelper.accessibilityEnabled && event.getDeviceId() != 0) {
      pointerDown = false;
      touchedView = null;

      // When mock downs are allowed, only ENTER, EXIT and MOVE reach the children; other hover
      // actions go only to the delegate.
      if (!allowMockActionDown || event.getAction() == MotionEvent.ACTION_HOVER_ENTER
          || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
          || event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
        // Delegate the hover event to the SoftKeyViews for Accessibility purpose.
        super.dispatchHoverEvent(event);
      }

      if (lastHoverEvent != null) {
        lastHoverEvent.recycle();
      }
      lastHoverEvent = MotionEvent.obtain(event);

      if (delegate != null) {
        delegate.handleTouchEvent(event);
      }
    }
    return true;
  }

  /**
   * Handles a touch event, passing it to the delegate.
   * @param event The touch MotionEvent.
   */
  private final boolean handleTouch(MotionEvent event) {
    // if ACTION_CANCEL event comes from outside, we will pretend a ACTION_UP
    // with the same position from the event to the View that triggered ACTION_DOWN.
    if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
      // An ACTION_CANCEL whose action-pointer position is outside the view (for example x = -5 or
      // x > width) is turned into ACTION_UP, so the key pressed on ACTION_DOWN gets a release; a
      // cancel inside the bounds stays a cancel.
      int w = getWidth();
      int h = getHeight();
      int pIndex = event.getActionIndex();
      int eventX = (int) event.getX(pIndex);
      int eventY = (int) event.getY(pIndex);

      if (eventX < 0 || eventX > w || eventY < 0 || eventY > h) {
        event.setLocation(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
        event.setAction(MotionEvent.ACTION_UP);
      }
    }

    // The cached touched view is cleared before each dispatch so the onTouch/onHover callbacks
    // from this pass set it afresh.
    pointerDown = false;
    touchedView = null;

    if (delegate != null && delegate.preHandleTouchEvent(event)) {
      // In case of chording, we have to simulate the ACTION_UP event.
      if ((event.getActionMasked() == MotionEvent.ACTION_UP)
          || (event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
        // When the delegate claims the event for chording, an UP or CANCEL reaches the children as
        // CANCEL, so no key fires its own release action; other actions are withheld from the
        // children.
        event.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(event);
      }
    } else {
      // If chording is not used, just pass the event through.
      super.dispatchTouchEvent(event);
      // Compares the full action, so only a single-pointer ACTION_DOWN marks the pointer as down;
      // a POINTER_DOWN clears the flag.
      pointerDown = event.getAction() == MotionEvent.ACTION_DOWN;

      // Pass the touch event back to delegate for handling.
      if (delegate != null) {
        delegate.handleTouchEvent(event);
      }
    }
    return true;
  }

  /**
   * Find the touched view by mocking a DOWN event.
   * @param event The event that is using for generating mock.
   * @param pointerIndex The index of the pointer.
   * @return The View that triggered the action or null if none
   *     of them is triggered.
   */
  public final View findTouchedView(MotionEvent event, int pointerIndex) {
    View view = null;
    // The cached view is reused when mock downs are off, accessibility is on, or the same pointer
    // already produced a down; otherwise a synthetic down is sent through the view tree.
    if (!allowMockActionDown ||
        (pointerDown && pointerId == event.getPointerId(pointerIndex)) ||
        accessibilityHelper.accessibilityEnabled) {
      // The "touchedView" has already been set for this pointer.
      view = touchedView;
    } else {
      // Populate the "touchedView" by mocking a DownEvent and dispatching it
      // immediately to the view tree to see which SoftKeyView is touched.
      pointerId = event.getPointerId(pointerIndex);
      touchedView = null;
      // The copy is moved to the chosen pointer's coordinates and turned into ACTION_DOWN; a
      // child's onTouch callback then records itself as touchedView. The copy is recycled here, so
      // only the view reference survives.
      MotionEvent downEvent = MotionEvent.obtain(event);
      downEvent.setLocation(downEvent.getX(pointerIndex), downEvent.getY(pointerIndex));
      downEvent.setAction(MotionEvent.ACTION_DOWN);
      super.dispatchTouchEvent(downEvent);
      pointerDown = true;
      downEvent.recycle();
      view = touchedView;
    }
    return view;
  }

  @Override
  public boolean onHover(View v, MotionEvent event) {
    // Only the first view to report during a dispatch is kept; returning false lets the child go
    // on with its own handling.
    if (touchedView == null) {
      touchedView = v;
      pointerDown = true;
    }
    return false;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (touchedView == null) {
      touchedView = v;
      pointerDown = true;
    }
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Not consuming touches here leaves the delegate and the key views to handle them.
    return false;
  }

  /**
   * Called when this view is attached to a window. We pass the invocation to
   * the associated delegate, see also {@link ISoftKeyboardViewDelegate}.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (delegate != null) {
      delegate.onAttachedToWindow();
    }
  }

  /**
   * Called when this view is detached from a window. We pass the invocation to
   * the associated delegate, see also {@link ISoftKeyboardViewDelegate}.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (delegate != null) {
      delegate.onDetachedFromWindow();
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // A changed layout with either dimension positive is enough to enable touch handling; the flag
    // is never cleared afterwards.
    if (changed && (getWidth() > 0 || getHeight() > 0)) {
      laidOut = true;
    }

    // Keys are only re-laid out once getKeyLayoutHelper has created the helper.
    if (changed && keyLayoutHelper != null) {
      // If layout gets changed, lay out the keys again.
      keyLayoutHelper.layout(this);
    }

    if (delegate != null) {
      delegate.onLayout(changed, left, top, right, bottom);
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Find and register all soft key views.
    Stack<View> stack = new Stack<View>();
    stack.push(this);
    while (!stack.empty()) {
      View view = stack.pop();
      int viewId = view.getId();
      if (view instanceof SoftKeyView) {
        SoftKeyView softKeyView = (SoftKeyView) view;
        softKeyView.setInteractionListener(this);
        if (viewId != View.NO_ID) {
          softKeyViews.put(viewId, softKeyView);
        }
      } else if (view instanceof ISoftKeyViewsHolder) {
        ISoftKeyViewsHolder holder = (ISoftKeyViewsHolder) view;
        holder.setSoftKeyViewListener(this);
        if (viewId != View.NO_ID) {
          softKeyViewsHolders.put(viewId, holder);
        }
      } else if (view instanceof ViewGroup) {
        ViewGroup vg = (ViewGroup) view;
        for (int i = 0; i < vg.getChildCount(); ++i) {
          stack.push(vg.getChildAt(i));
        }
      }
    }

    // Remember the height parameter value declared in the layout file.
    ViewGroup.LayoutParams dim = getLayoutParams();
    if (dim != null) {
      // Kept so later height changes can go back to the height set in the layout file.
      layoutHeight = dim.height;
    }
    visibility = this.getVisibility();
  }

  /**
   * Sets one of the key definitions.
   * @param softKeyViewId The unique identifier of the softkey view.
   * @param softKeyDef The key definition to set.
   */
  public final void setSoftKeyDef(int softKeyViewId, SoftKeyDef softKeyDef) {
    int index = softKeyViews.indexOfKey(softKeyViewId);
    if (index >= 0) {
      // Found the key view.
      SoftKeyView keyView = softKeyViews.valueAt(index);
      keyView.setSoftKeyDef(softKeyDef);
      if (keyDefApplied != null) {
        // Relies on keyDefApplied having been sized to softKeyViews, so the key's SparseArray
        // index is also its slot in the array.
        keyDefApplied[index] = true;
      }
    } else {
      // If we can't find the specified view, try to set it to
      // any key view holder class that declares to handle the key.
      int holderId = 0;
      int numHolders = softKeyViewsHolders.size();
      // Holders are tried in index order; the first one that accepts the id stops the search. If
      // none accepts it, the def is silently dropped.
      while (holderId < numHolders) {
        SoftKeyListHolder softKeyViewListHolder = getSoftKeyListHolder(holderId);
        if (softKeyViewListHolder != null) {
          if (softKeyViewListHolder.setSoftKeyDef(softKeyViewId, softKeyDef)) {
            break;
          }
        }
        holderId++;
      }
    }
  }

  /**
   * Returns the instance of the soft key view holder with the given index.
   * It is similar to softKeyViewsHolders[index], except we return null if
   * the holder is not an ISoftKeyListHolder instead
   * of throwing a ClassCastException.
   */
  public final SoftKeyListHolder getSoftKeyListHolder(int index) {
    // The index is a SparseArray position, from 0 to size() - 1, not a view id.
    ISoftKeyViewsHolder holder = softKeyViewsHolders.valueAt(index);
    return holder instanceof SoftKeyListHolder ? (SoftKeyListHolder) holder : null;
  }

  /**
   * Clears all the key definitions that are not reset.
   * For optimization, we are not clearing the key defs that
   * are unmodified. However, that means any remaining key defs
   * should be cleared at the end of the layout process.
   */
  public final void clearUnsetKeyDefs() {
    // The first call only marks the keys as ready. Each later call clears every key and list
    // holder not flagged in the applied arrays, then drops the arrays so the next pass can
    // allocate them again.
    if (!softKeysReady) {
      // Don't clear any softkeys the first time, since no softkeys were set up.
      softKeysReady = true;
    } else {
      // Find remaining key views that are not set.
      if (keyDefApplied != null) {
        int numViews = softKeyViews.size();
        for (int i = 0; i < numViews; ++i) {
          if (!keyDefApplied[i]) {
            softKeyViews.valueAt(i).setSoftKeyDef((SoftKeyDef) null);
          }
        }
        keyDefApplied = null;
      }
      if (holderDefApplied != null) {
        int numHolders = softKeyViewsHolders.size();
        for (int i = 0; i < numHolders; i++) {
          if (!holderDefApplied[i]) {
            SoftKeyListHolder softKeyViewListHolder = getSoftKeyListHolder(i);
            if (softKeyViewListHolder != null) {
              softKeyViewListHolder.setSoftKeyDefs(null);
            }
          }
        }
        holderDefApplied = null;
      }
    }
  }

  /**
   * Sets the scale ratios for all the key views and key view holders.
   * @param widthRatio width scaling ratio
   * @param heightRatio height scaling ratio
   */
  public final void setRatio(float widthRatio, float heightRatio) {
    if ((this.widthRatio != widthRatio) || (this.heightRatio != heightRatio)) {
      this.widthRatio = widthRatio;
      this.heightRatio = heightRatio;
      int numViews = softKeyViews.size();
      for (int i = 0; i < numViews; i++) {
        // Key views get a single scale, the product of both ratios; for example 0.8 and 0.5 give
        // 0.4. Holders receive both ratios separately.
        softKeyViews.valueAt(i).setScale(this.widthRatio * this.heightRatio);
      }
      int numHolders = softKeyViewsHolders.size();
      for (int i = 0; i < numHolders; i++) {
        softKeyViewsHolders.valueAt(i).setRatio(this.widthRatio, this.heightRatio);
      }
    }
  }

  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    // Prevent 'this' view to fire accessibility event. This view is only as transparent
    // container to the accessibility framework. While 'soft key views' will dispatch
    // accessibility event themselves.
    return true;
  }

  /**
   * Gets the {@link SoftKeyLayoutHelper} instantiation for this view.
   */
  public final SoftKeyLayoutHelper getKeyLayoutHelper() {
    if (keyLayoutHelper == null) {
      keyLayoutHelper = new SoftKeyLayoutHelper(this, softKeyViews);
    }

    return keyLayoutHelper;
  }

  /**
   * Sends the accessibility event to the delegate.
   */
  @Override
  public void onClick(View view) {
    // Throws if no delegate has been set.
    delegate.handleAccessibilityAction(view, Action.PRESS);
  }

  @Override
  public boolean onLongClick(View view) {
    delegate.handleAccessibilityAction(view, Action.LONG_PRESS);
    // Reports the long click as consumed, so no click follows it.
    return true;
  }

  /**
   * Injects a touch event at the given position.
   */
  public final void injectTouchEvent(float x, float y, int action) {
    long eventTime = SystemClock.uptimeMillis();
    if (action == MotionEvent.ACTION_DOWN) {
      // Events after a DOWN reuse its down time, so the injected events form one gesture;
      // injecting a move before any down uses a down time of zero.
      downTime = eventTime;
    }

    // Dispatched straight to handleTouch, so injected events skip the laidOut check, metrics
    // logging and the lastTouchEvent cache.
    MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
    handleTouch(event);
    event.recycle();
  }

  private static int defaultMaskColor = Color.argb(0x99, 0x0a, 0x0a, 0x0a);
}
