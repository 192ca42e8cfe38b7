/*
 * Builds the qwerty keyboard from its XML inside a real Activity and drives it with MotionEvents.
 * A dynamic proxy stands in for the keyboard's host (IKeyboardDelegate): it hands out the root
 * view, the popup manager and inflated layouts, and records candidate requests and dispatched key
 * events as strings in events. setUp must theme the activity before anything inflates, then parse,
 * build, instantiate, initialize and activate the keyboard, attach its body view and idle so the
 * keys are laid out. Tests advance the main looper's clock to fire the long-press and repeat
 * timers, then compare the recorded strings.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.apps.inputmethod.hindi.R;
import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.KeyboardDefXmlHandler;
import unnamed.LanguageStateUtils;
import unnamed.PopupViewManager;

/** A keyboard definition renders as soft keys, and touches on them become key events. */
@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardTest {
  private Activity activity;
  private FrameLayout root;
  private PopupViewManager popups;
  /**
   * Each dispatched key is recorded as "action keyCode data", for example PRESS 45 q. Candidate
   * requests are recorded as "request" plus the argument.
   */
  private final List<String> events = new ArrayList<>();
  private Keyboard keyboard;
  private SoftKeyboardView view;

  /** The keyboard's host: gives it a parent view and records the key events it sends. */
  private IKeyboardDelegate delegate() {
    // Dispatches on the method name alone, so overloads with the same name share a branch.
    InvocationHandler handler = (proxy, method, args) -> {
      switch (method.getName()) {
        case "getKeyboardViewParent":
        case "getKeyboardArea":
          return root;
        case "loadSoftKeyboardView":
          // args[1] is the layout resource id, inflated without a parent; the caller attaches it.
          return View.inflate(activity, (Integer) args[1], null);
        case "getPopupViewManager":
          return popups;
        case "getKeyboardHeightRatio":
          // A ratio of 1 keeps the keyboard at the height its layouts define.
          return 1f;
        case "getMetrics":
          return unnamed.MetricsFactory.get();
        case "requestCandidates":
          events.add("request " + args[0]);
          return null;
        case "dispatchSoftKeyEvent":
          Event event = (Event) args[0];
          events.add(event.action + " " + event.getKeyData().keyCode + " " + event.getKeyData().data);
          return null;
        default:
          // Default interface methods run their own body through invokeDefault, so the host only
          // overrides what the switch lists.
          if (method.isDefault()) {
            return InvocationHandler.invokeDefault(proxy, method, args);
          }
          // Any other method gets a neutral value from defaultValue.
          return defaultValue(method.getReturnType());
      }
    };
    return (IKeyboardDelegate) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {IKeyboardDelegate.class}, handler);
  }

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The host's keyboard theme styles the context the keyboard's views inflate in.
    unnamed.KeyboardThemeFactory.create(activity, false).applyToContext(activity);
    root = new FrameLayout(activity);
    activity.setContentView(root);
    popups = new PopupViewManager(activity);
    KeyboardDef.Builder builder = KeyboardDef.newBuilder();
    SimpleXmlParser parser = SimpleXmlParser.create(activity, R.xml.kbd_qwerty);
    parser.parse(new KeyboardDefXmlHandler(builder));
    parser.close();
    KeyboardDef def = builder.build();
    // The definition names the keyboard class, which is created reflectively. It needs a public
    // no-argument constructor, and the cast fails if it is not a Keyboard.
    keyboard = (Keyboard) Class.forName(def.keyboardClassName).newInstance();
    keyboard.initialize(activity, delegate(), def, null, KeyboardGroupDef.KeyboardType.PRIME);
    // Activated with an empty EditorInfo before its body view is requested.
    keyboard.onActivate(new EditorInfo());
    view = (SoftKeyboardView) keyboard.getActiveKeyboardView(KeyboardViewDef.Type.BODY);
    root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    // Runs the layout pass, so every key has the size and window position that touch() relies on.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String label(int keyId) {
    // Each key view holds its text in a child with id key_label.
    return ((TextView) view.findViewById(keyId).findViewById(R.id.key_label)).getText().toString();
  }

  private void touch(int action, int keyId, float dx, float dy) {
    touch(action, view.findViewById(keyId), dx, dy);
  }

  private void touch(int action, View key, float dx, float dy) {
    int[] keyLocation = new int[2];
    int[] viewLocation = new int[2];
    key.getLocationInWindow(keyLocation);
    view.getLocationInWindow(viewLocation);
    long time = SystemClock.uptimeMillis();
    // Coordinates are relative to the keyboard view: the key's window offset minus the view's,
    // plus half the key's size, plus the offset. A key at window x 100 in a view at x 0 with width
    // 40 and dx 0 is touched at x 120.
    MotionEvent event = MotionEvent.obtain(time, time, action,
        keyLocation[0] - viewLocation[0] + key.getWidth() / 2f + dx,
        keyLocation[1] - viewLocation[1] + key.getHeight() / 2f + dy, 0);
    view.dispatchTouchEvent(event);
    // Returns the event to the MotionEvent pool once the view has handled it.
    event.recycle();
  }

  @Test
  public void keysCarryTheDefinitionsLabelsAndATapSendsTheKey() {
    assertEquals("q", label(R.id.key_pos_0_0));
    touch(MotionEvent.ACTION_DOWN, R.id.key_pos_0_0, 0, 0);
    touch(MotionEvent.ACTION_UP, R.id.key_pos_0_0, 0, 0);
    // A single tap dispatches exactly one PRESS, carrying the key data the definition gave the q
    // key.
    assertEquals("[" + Action.PRESS + " 45 q]", events.toString());
  }

  @Test
  public void shiftRemapsTheKeys() {
    long shift = LanguageStateUtils.parseState("shift");
    keyboard.changeState(shift, true);
    // The relabelling after a state change is posted, so the looper is idled before the label is
    // read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Q", label(R.id.key_pos_0_0));
    keyboard.changeState(shift, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("q", label(R.id.key_pos_0_0));
  }

  @Test
  public void longPressShowsThePopupAndASlideSelectsFromIt() {
    int dot = R.id.key_pos_3_4;
    touch(MotionEvent.ACTION_DOWN, dot, 0, 0);
    // Advancing the clock a full second lets the long-press timer fire and show the popup, which
    // registers touchable views.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertFalse(popups.touchableRegionProvider.touchableViews.isEmpty());
    int height = view.findViewById(dot).getHeight();
    // Moves up one key height onto the popup and then 30 px left to another popup key. The idle
    // lets the selection settle before the finger lifts.
    touch(MotionEvent.ACTION_MOVE, dot, 0, -height);
    touch(MotionEvent.ACTION_MOVE, dot, -30, -height);
    shadowOf(Looper.getMainLooper()).idle();
    touch(MotionEvent.ACTION_UP, dot, -30, -height);
    // The selection is dispatched as a LONG_PRESS carrying the chosen popup key's code and text.
    assertTrue(events.toString(), events.contains(Action.LONG_PRESS + " -10009 !"));
  }

  @Test
  public void scrubbingSpaceMovesTheCursorAndHoldingDeleteRepeats() {
    int space = R.id.key_pos_3_3;
    touch(MotionEvent.ACTION_DOWN, R.id.key_pos_0_0, 0, 0);
    touch(MotionEvent.ACTION_UP, R.id.key_pos_0_0, 0, 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    // Drops the q tap's events so that only the space gesture's events are checked.
    events.clear();
    touch(MotionEvent.ACTION_DOWN, space, 0, 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    // A sixth of the space key's width per step; the finger slides two steps right after being
    // held for 300 ms.
    int step = view.findViewById(space).getWidth() / 6;
    touch(MotionEvent.ACTION_MOVE, space, step, 0);
    touch(MotionEvent.ACTION_MOVE, space, 2 * step, 0);
    touch(MotionEvent.ACTION_UP, space, 2 * step, 0);
    assertTrue(events.toString(), events.toString().contains(" -10053 "));
    events.clear();
    int delete = R.id.key_pos_2_8;
    touch(MotionEvent.ACTION_DOWN, delete, 0, 0);
    // Holding delete for a second lets its repeat fire, so more than one event carries delete's
    // key code.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    touch(MotionEvent.ACTION_UP, delete, 0, 0);
    int deletes = 0;
    for (String event : events) {
      // The surrounding spaces match 67 as the key code field rather than as digits inside another
      // number.
      deletes += event.contains(" 67 ") ? 1 : 0;
    }
    assertTrue(events.toString(), deletes > 1);
  }

  @Test
  public void theHeaderShowsTheImesCandidatesAndATapSelectsOne() {
    // The header becomes the view under test, so touch() measures against it.
    view = (SoftKeyboardView) keyboard.getActiveKeyboardView(KeyboardViewDef.Type.HEADER);
    root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    keyboard.textCandidatesUpdated(true);
    assertEquals("[request 5]", events.toString());
    Candidate.Builder builder = new Candidate.Builder();
    // The builder is reused; changing its text and building again gives a second, different
    // candidate.
    builder.text = "नमस्ते";
    Candidate namaste = builder.build();
    builder.text = "नमस्तें";
    keyboard.appendTextCandidates(Arrays.asList(namaste, builder.build()), namaste, true);
    shadowOf(Looper.getMainLooper()).idle();
    ViewGroup strip = (ViewGroup) view.findViewById(R.id.text_candidates);
    // The strip holds one child per appended candidate.
    assertEquals(2, strip.getChildCount());
    View first = strip.getChildAt(0);
    assertEquals("नमस्ते", ((TextView) first.findViewById(R.id.key_label)).getText().toString());
    events.clear();
    touch(MotionEvent.ACTION_DOWN, first, 0, 0);
    touch(MotionEvent.ACTION_UP, first, 0, 0);
    // Tapping a candidate dispatches PRESS with the candidate itself as data, printed through its
    // toString.
    assertEquals("[" + Action.PRESS + " -10002 " + namaste + "]", events.toString());
  }

  /**
   * Only these four primitive types get a value; float gets 1 rather than 0, and every other type
   * gets null.
   */
  private static Object defaultValue(Class<?> type) {
    if (type == boolean.class) {
      return false;
    } else if (type == int.class) {
      return 0;
    } else if (type == long.class) {
      return 0L;
    } else if (type == float.class) {
      return 1f;
    }
    return null;
  }
}
