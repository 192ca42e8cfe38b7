/*
 * Drives the keyboard service inside Robolectric, playing the system's part around it. start
 * stores the requested preferences and, if asked, a 12-key configuration, then builds a Session.
 * The Session wires up a focused EditText, the subtype and the input method lists, an
 * InputConnection and the input method's window, and then waits for the keyboard. type turns the
 * input into key names, press finds and touches each key through the window, settle advances time
 * and feeds selection changes back to the service, and report prints the state after each key. The
 * two shadow classes answer the service's calls to switch input methods and to hide itself.
 */
package com.google.android.apps.inputmethod.hindi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowService;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The program's start: does only the Android system's part. It creates the keyboard service the
 * manifest declares, gives it an editor of the kind asked (-Dfield=text|password|number|email) on
 * a subtype (-Dsubtype=hi|en_IN), shows the input view and types -Dinput by touching the soft
 * keys shown: words are typed letter by letter; the words space, delete, enter, shift, lang and
 * symbols touch those keys, and next the next-keyboard key. After each key it prints the editor's text, the composing text, the
 * candidates shown and the keyboard (input bundle) shown. -Dprefs=key=true,... stores settings first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ImeDriver.SystemInputMethodManager.class,
    ImeDriver.SystemInputMethodService.class})
public class ImeDriver {

  /** One service with one editor, as the system would bind them. */
  public static final class Session {
    /**
     * Created directly rather than bound, so every system callback it would get is made by hand
     * below.
     */
    public final HindiInputMethodService service;
    public final EditText editor;
    /**
     * Filled in by the editor's onCreateInputConnection and then handed to the service.
     */
    private final EditorInfo editorInfo = new EditorInfo();
    /**
     * The last selection and composing span reported to the service; the composing fields start at
     * -1, which means no composing span, and the selection starts at 0.
     */
    private int selectionStart;
    private int selectionEnd;
    private int composingStart = -1;
    private int composingEnd = -1;

    public Session(String field, String subtypeLocale) {
      // The editor is set up first and gets its input type and focus before the service is
      // created.
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      editor = new EditText(activity);
      editor.setInputType(inputType(field));
      activity.setContentView(editor);
      editor.requestFocus();
      // The service only goes through create; starting input and creating its view are driven step
      // by step afterwards.
      service = Robolectric.buildService(HindiInputMethodService.class).create().get();
      // The system's current subtype, which the service reads when the input view starts.
      InputMethodSubtype subtype = new InputMethodSubtype.InputMethodSubtypeBuilder()
          .setSubtypeLocale(subtypeLocale).setLanguageTag(subtypeLocale.replace('_', '-'))
          .setSubtypeMode("keyboard")
          .setSubtypeExtraValue("hi".equals(subtypeLocale) ? "IsTransliteration" : "")
          .build();
      // The subtype just built carries IsTransliteration only for hi, and its language tag turns
      // en_IN into en-IN; the shadowed manager is then told that this subtype is current.
      ShadowInputMethodManager system =
          shadowOf(activity.getSystemService(InputMethodManager.class));
      system.setCurrentInputMethodSubtype(subtype);
      // The system lists the input method the manifest declares, with its settings screen.
      InputMethodInfo info;
      try {
        // Resolves the service that the manifest declares for the input method interface in this
        // package, with the metadata that InputMethodInfo parses.
        info = new InputMethodInfo(activity, activity.getPackageManager()
            .resolveService(new Intent(InputMethod.SERVICE_INTERFACE)
                .setPackage(activity.getPackageName()), PackageManager.GET_META_DATA));
      } catch (XmlPullParserException | IOException e) {
        // A description that cannot be parsed or read stops the session.
        throw new IllegalStateException(e);
      }
      // The same single method is both listed and enabled, so setup checks see it as enabled.
      system.setInputMethodInfoList(Collections.singletonList(info));
      system.setEnabledInputMethodInfoList(Collections.singletonList(info));
      // The service is told of the subtype only after the manager's state is set, so anything it
      // reads back agrees.
      service.onCurrentInputMethodSubtypeChanged(subtype);
      // The system hands key events an IME sends to the focused editor.
      InputConnection connection =
          new InputConnectionWrapper(editor.onCreateInputConnection(editorInfo), true) {
            // The wrapper is mutable and forwards everything to the editor's own connection except
            // key events, which go to the editor's dispatchKeyEvent.
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
              return editor.dispatchKeyEvent(event);
            }
          };
      // The connection and the EditorInfo are handed over before the input view is created and
      // started.
      service.onCreateInputMethodInterface().startInput(connection, editorInfo);
      service.setInputView(service.onCreateInputView());
      // The system shows the input method's window, 1080 pixels wide, over the app's.
      WindowManager.LayoutParams window = service.getWindow().getWindow().getAttributes();
      // A panel window on the activity's token, 1080 wide with a wrapped height, so the keys get a
      // real layout size.
      window.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
      window.width = 1080;
      window.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.token = activity.getWindow().getDecorView().getWindowToken();
      // Adding the decor view to the window manager lays the keyboard out; the input view's parent
      // is then made visible by hand.
      activity.getWindowManager().addView(service.getWindow().getWindow().getDecorView(), window);
      ((View) service.inputView.getParent()).setVisibility(View.VISIBLE);
      // onStartInputView runs last, after the view is attached, and settle then waits for the
      // keyboard to load.
      service.onStartInputView(editorInfo, false);
      settle();
    }

    /**
     * Maps the field name to an InputType; any other name, text included, gives plain text.
     */
    private static int inputType(String field) {
      switch (field) {
        case "password":
          return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        case "number":
          return InputType.TYPE_CLASS_NUMBER;
        case "email":
          return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        default:
          return InputType.TYPE_CLASS_TEXT;
      }
    }

    /**
     * Lets the keyboard load and its window lay it out, and reports the editor's selection.
     */
    public void settle() {
      // The keyboard definition loads on a background thread, so real time passes here.
      for (int i = 0; i < 100; i++) {
        // Runs up to 100 rounds, each made of 20 ms of real sleep and 50 ms of main-looper time,
        // and each followed by a selection report.
        com.google.android.apps.inputmethod.libs.framework.core.InputBundle bundle =
            service.getCurrentInputBundle();
        // At least three rounds always run, after which the loop ends once there is no bundle or
        // its keyboardState is 2; a bundle that reaches 2 in round 0 still sees rounds 0 to 2.
        if (i >= 3 && (bundle == null || bundle.keyboardState == 2)) {
          break;
        }
        try {
          Thread.sleep(20);
        } catch (InterruptedException e) {
          // An interruption ends the run with an IllegalStateException.
          throw new IllegalStateException(e);
        }
        // Advances the paused main looper, which runs the work posted to it, including delayed
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        reportSelection();
      }
    }

    /** What the framework does after an edit: tells the service the editor's new selection. */
    private void reportSelection() {
      Spannable text = editor.getText();
      int newStart = editor.getSelectionStart();
      int newEnd = editor.getSelectionEnd();
      int newComposingStart = BaseInputConnection.getComposingSpanStart(text);
      int newComposingEnd = BaseInputConnection.getComposingSpanEnd(text);
      // Reports only on a change and passes the previous values as the old selection; the
      // composing positions are -1 when the editor has no composing span.
      if (newStart != selectionStart || newEnd != selectionEnd
          || newComposingStart != composingStart || newComposingEnd != composingEnd) {
        service.onUpdateSelection(selectionStart, selectionEnd, newStart, newEnd,
            newComposingStart, newComposingEnd);
        // Remembered so that the next report's old values are these.
        selectionStart = newStart;
        selectionEnd = newEnd;
        composingStart = newComposingStart;
        composingEnd = newComposingEnd;
      }
    }

    /**
     * The container whose keys press searches first.
     */
    public ViewGroup body() {
      return service.inputView.getKeyboardViewHolder(KeyboardViewDef.Type.BODY);
    }

    /** The soft keys shown, by their labels. */
    private List<SoftKeyView> keys(ViewGroup group, List<SoftKeyView> found) {
      for (int i = 0; i < group.getChildCount(); i++) {
        View child = group.getChildAt(i);
        // A visible SoftKeyView is taken as it is, without looking inside; visible groups are
        // searched depth first, and hidden branches are skipped.
        if (child instanceof SoftKeyView && child.getVisibility() == View.VISIBLE) {
          found.add((SoftKeyView) child);
        } else if (child instanceof ViewGroup && child.getVisibility() == View.VISIBLE) {
          keys((ViewGroup) child, found);
        }
      }
      // Appends to found and returns it, so several calls can fill one list.
      return found;
    }

    /** The key's label, or for a key that shows only an icon (an access point) its description. */
    private static String label(SoftKeyView key) {
      // Falls back from an empty or missing key_label to the content description, and then to an
      // empty string.
      TextView label = key.findViewById(R.id.key_label);
      return label != null && label.getText().length() > 0 ? label.getText().toString()
          : key.getContentDescription() == null ? "" : key.getContentDescription().toString();
    }

    /**
     * Touches the key labelled {@code name} (special keys by the labels the keyboards give), or
     * the candidate shown with that text.
     */
    public void press(String name) {
      // Keys come at a person's pace: some keys (the language key) ignore a press right after
      // another key.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      // lang has no label to match, so it is found by the id key_pos_3_1; symbols means the key
      // labelled ?123, and every other name is matched as written.
      String wanted = name.equals("lang") ? null : name.equals("symbols") ? "?123" : name;
      SoftKeyView target = null;
      // The body's keys, then the header's (its candidates).
      List<SoftKeyView> shown = keys(body(), new ArrayList<>());
      // Header keys are appended after the body's, so a body key wins when both match.
      keys(service.inputView.getKeyboardViewHolder(KeyboardViewDef.Type.HEADER), shown);
      // The first match wins; a label matches when it equals the name or starts with the name
      // followed by a space.
      for (SoftKeyView key : shown) {
        String label = label(key);
        // A 12-key key is named by its digit ("4" for "4 ghi").
        if (wanted == null ? key.getId() == R.id.key_pos_3_1
            : label.equals(wanted) || label.startsWith(wanted + " ")) {
          target = key;
          break;
        }
      }
      if (target == null) {
        // A name that matches no visible key stops the run instead of being skipped.
        throw new IllegalArgumentException("No key " + name + " on the keyboard shown");
      }
      // The system delivers the touch to the input method's window, at the key's place in it.
      int[] location = new int[2];
      // Window coordinates are used because the events go to that window's decor view.
      target.getLocationInWindow(location);
      // Touches the centre of the key; a key at 100,400 that is 96 by 150, for example, is touched
      // at 148,475.
      float x = location[0] + target.getWidth() / 2f;
      float y = location[1] + target.getHeight() / 2f;
      View window = service.getWindow().getWindow().getDecorView();
      long time = SystemClock.uptimeMillis();
      MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
      window.dispatchTouchEvent(down);
      // The up event comes 50 ms after the down event by event time, at the same point.
      MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
      window.dispatchTouchEvent(up);
      // Both events are recycled after dispatch, since MotionEvent.obtain takes them from a pool.
      down.recycle();
      up.recycle();
      // Lets the press take effect and reports the new selection before the next key.
      settle();
    }

    /** Types words letter by letter and special keys by name. */
    public void type(String input, boolean print) {
      // For example, "namaste space" presses n, a, m, a, s, t, e and then the space key; blank
      // input gives one empty token and presses nothing.
      for (String token : input.trim().split("\\s+")) {
        // Only whole tokens equal to one of these names are special, so a word such as spaces is
        // typed letter by letter.
        if (token.matches("space|delete|enter|shift|lang|symbols|next")) {
          press(token);
          report(token, print);
        } else {
          for (int i = 0; i < token.length(); i++) {
            press(String.valueOf(token.charAt(i)));
            report(String.valueOf(token.charAt(i)), print);
          }
        }
      }
    }

    public String composing() {
      Spannable text = editor.getText();
      int start = BaseInputConnection.getComposingSpanStart(text);
      int end = BaseInputConnection.getComposingSpanEnd(text);
      // Empty when the editor has no composing span.
      return start < 0 ? "" : text.subSequence(start, end).toString();
    }

    /** The candidates the keyboard's header shows in its candidate strip, in order. */
    public List<String> candidates() {
      List<String> shown = new ArrayList<>();
      ViewGroup header = service.inputView.getKeyboardViewHolder(KeyboardViewDef.Type.HEADER);
      ViewGroup strip = header == null ? null : (ViewGroup) header.findViewById(R.id.text_candidates);
      // No header, no candidate strip or a hidden header all give an empty list, and a non-null
      // strip implies a non-null header.
      if (strip != null && header.getVisibility() == View.VISIBLE) {
        for (SoftKeyView key : keys(strip, new ArrayList<>())) {
          shown.add(label(key));
        }
      }
      return shown;
    }

    /**
     * Prints one line per key; it needs a current input bundle, or the imeDef lookup throws.
     */
    private void report(String key, boolean print) {
      if (print) {
        System.out.println("[" + key + "] text=\"" + editor.getText() + "\" composing=\""
            + composing() + "\" candidates=" + candidates() + " keyboard="
            + service.getCurrentInputBundle().imeDef.id);
      }
    }
  }

  /**
   * The system's input method manager: it switches to the input method an input method asks for
   * with its window's token (and knows no shortcut subtypes).
   */
  @Implements(InputMethodManager.class)
  public static class SystemInputMethodManager extends ShadowInputMethodManager {
    /**
     * Static, so it keeps the last request across sessions in one run; a request with a null token
     * records null.
     */
    public static String switchedTo;

    @Implementation
    protected Map<InputMethodInfo, List<InputMethodSubtype>> getShortcutInputMethodsAndSubtypes() {
      // No shortcut input methods are known, so no shortcut entry is offered.
      return Collections.emptyMap();
    }

    @Implementation
    protected void setInputMethodAndSubtype(IBinder token, String id, InputMethodSubtype subtype) {
      switchedTo = token == null ? null : id;
    }
  }

  /** The system's side of an input method asking to hide its window. */
  @Implements(InputMethodService.class)
  public static class SystemInputMethodService extends ShadowService {
    /**
     * Only counts the requests; the window is never hidden, so later presses still reach it.
     */
    public static int hideRequests;

    @Implementation
    public void requestHideSelf(int flags) {
      hideRequests++;
    }
  }

  /** The device's configuration with its 12-key keypad exposed (-Dkeypad=12key). */
  public static void exposeTwelveKeyKeypad() {
    Resources resources = RuntimeEnvironment.getApplication().getResources();
    // A copy of the current configuration is changed and then applied to the application's
    // resources.
    Configuration config = new Configuration(resources.getConfiguration());
    config.keyboard = Configuration.KEYBOARD_12KEY;
    // The hardware keypad is marked as not hidden, which exposes it along with the 12-key type.
    config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
    resources.updateConfiguration(config, resources.getDisplayMetrics());
  }

  // Everything is configured through system properties, with defaults of a text field, the hi
  // subtype and the input namaste space.
  @Test
  public void start() {
    // -Dprefs=key=true,key=false stores settings as the settings screen would.
    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(
        RuntimeEnvironment.getApplication()).edit();
    for (String pref : System.getProperty("prefs", "").split(",")) {
      // Entries without = are skipped, and any value other than true, in any letter case, is
      // stored as false.
      if (pref.contains("=")) {
        prefs.putBoolean(pref.split("=")[0], Boolean.parseBoolean(pref.split("=")[1]));
      }
    }
    // commit writes synchronously, so the settings are stored before the service is created.
    prefs.commit();
    if ("12key".equals(System.getProperty("keypad"))) {
      // Applied before the session, so the service is created under the 12-key configuration.
      exposeTwelveKeyKeypad();
    }
    Session session = new Session(System.getProperty("field", "text"),
        System.getProperty("subtype", "hi"));
    // Reads the bundle right after setup, so a keyboard must have loaded by then.
    System.out.println("keyboard shown: " + session.service.getCurrentInputBundle().imeDef.id);
    session.type(System.getProperty("input", "namaste space"), true);
  }
}
