/*
 * Static helpers grouped in one class, most of them delegating to AttributeReader,
 * ExperimentConfig or platform APIs. The parcel writers build a field-by-field format. beginField
 * writes the field number and a zero length placeholder, then the caller writes the value.
 * finishField then seeks back to patch in the real byte length and returns to the end, so each
 * begin must be matched by a finish, in nesting order. The other helpers keep no shared state,
 * apart from the user id stored in the experiment config.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.apps.inputmethod.libs.framework.core.IKeyboard;
import com.google.android.apps.inputmethod.libs.framework.core.KeyboardUtil;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Assorted helpers of the app under one name: attribute reading (see {@link AttributeReader}),
 * bitmaps, dialogs and preferences, arrays and checks, the voice IME, and the field-by-field
 * parcel format of the Play services requests.
 */
public final class BitmapUtils {
  private BitmapUtils() {}

  // Attributes of views and definitions.

  /** Same as {@link AttributeReader#expectTag}. */
  public static void expectNode(SimpleXmlParser parser, String name) {
    AttributeReader.expectTag(parser, name);
  }

  public static String getStringAttribute(
      Context context, AttributeSet attrs, String namespace, String name) {
    return AttributeReader.readAttribute(context, attrs, namespace, name);
  }

  public static String getAttributeString(
      Context context, AttributeSet attrs, String namespace, String name) {
    return AttributeReader.readAttribute(context, attrs, namespace, name);
  }

  public static boolean getBoolean(
      Context context, AttributeSet attrs, String namespace, String name, boolean defaultValue) {
    String text = AttributeReader.readAttribute(context, attrs, namespace, name);
    // Boolean.parseBoolean is true only for "true", in any case. Any other present text, such as
    // "yes" or "1", gives false rather than the default.
    return text == null ? defaultValue : Boolean.parseBoolean(text.trim());
  }

  public static boolean getAttributeBoolean(
      Context context, AttributeSet attrs, String namespace, String name, boolean defaultValue) {
    return getBoolean(context, attrs, namespace, name, defaultValue);
  }

  public static int getInt(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    return AttributeReader.getInt(context, attrs, namespace, name, defaultValue);
  }

  /** An int attribute; a missing one means no limit ({@link Integer#MAX_VALUE}). */
  public static int getIntAttribute(Context context, AttributeSet attrs, String name) {
    return AttributeReader.getInt(context, attrs, null, name, Integer.MAX_VALUE);
  }

  public static float getFloat(
      Context context, AttributeSet attrs, String name, float defaultValue) {
    return AttributeReader.getFloat(context, attrs, null, name, defaultValue);
  }

  public static int getColor(Context context, AttributeSet attrs, String name, int defaultValue) {
    return AttributeReader.readColor(context, attrs, null, name, defaultValue);
  }

  public static int getResourceId(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    return AttributeReader.getResourceId(context, attrs, namespace, name, defaultValue);
  }

  public static int getAttributeResourceId(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    return AttributeReader.getResourceId(context, attrs, namespace, name, defaultValue);
  }

  public static int getResourceIdAttribute(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    return AttributeReader.getResourceId(context, attrs, namespace, name, defaultValue);
  }

  /** The items of a comma-separated attribute, e.g. {@code consumers="a,b"}. */
  public static String[] readCsv(
      Context context, AttributeSet attrs, int index, Splitter splitter) {
    return AttributeReader.readValues(context, attrs, index, splitter);
  }

  /** The resource a theme attribute points at, or {@code resId} itself. */
  public static int resolveResourceId(Context context, int resId) {
    return ComponentUtils.resolveBackground(context, resId);
  }

  // Numbers, arrays and checks.

  /** A decimal or 0x-hex number, e.g. a code point; 0 if the text is missing or no number. */
  public static int parseInt(String text) {
    try {
      // Integer.decode accepts 0x, # or a leading 0 (octal): "0x41" gives 65 and "017" gives 15.
      // The trim lets padded text parse.
      return text == null ? 0 : Integer.decode(text.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public static int[] toIntArray(Collection<Integer> values) {
    // The array is sized from the collection before copying, so the collection must not change
    // during the copy.
    int[] array = new int[values.size()];
    int i = 0;
    for (Integer value : values) {
      // Unboxing a null element throws NullPointerException.
      array[i++] = value;
    }
    return array;
  }

  public static int[] toArray(List<Integer> values) {
    return toIntArray(values);
  }

  @SafeVarargs
  public static <T> ArrayList<T> toArrayList(T... items) {
    // The items are copied into a new ArrayList, so unlike asList the result can grow.
    return new ArrayList<T>(Arrays.asList(items));
  }

  public static <T> List<T> asList(T[] items) {
    // Returns a fixed-size view backed by the array: writes go through to the array, and add or
    // remove throw.
    return Arrays.asList(items);
  }

  /** Removes every occurrence of {@code value}. */
  public static void removeAll(Collection<?> values, Object value) {
    // removeAll with a singleton removes every equal element, not only the first one as remove
    // would.
    values.removeAll(Collections.singleton(value));
  }

  public static int checkNonnegative(int value, String name) {
    if (value < 0) {
      // Zero passes; only negative values throw. The value is returned so the check can sit inside
      // an expression.
      throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
    }
    return value;
  }

  public static <T> T checkNotNull(T reference, String message) {
    if (reference == null) {
      // The reference is returned so it can be checked and assigned in one expression.
      throw new NullPointerException(message);
    }
    return reference;
  }

  /** A UUID in braces, e.g. "{8c1f...}", as update requests carry ids. */
  public static String uuidString(UUID uuid) {
    // UUID.toString gives the lowercase 8-4-4-4-12 hex form, so the result is 38 characters long.
    return "{" + uuid + "}";
  }

  /** The keyboard type named, in any case; {@code defaultType} if none is or the name is unknown. */
  public static KeyboardGroupDef.KeyboardType parseKeyboardType(
      String name, KeyboardGroupDef.KeyboardType defaultType) {
    // TextUtils.isEmpty covers both null and "", so neither reaches valueOf.
    if (TextUtils.isEmpty(name)) {
      return defaultType;
    }
    try {
      // Upper-casing with Locale.US keeps matching the same under any default locale, whose case
      // rules, such as the Turkish dotless i, could otherwise change letters.
      return KeyboardGroupDef.KeyboardType.valueOf(name.toUpperCase(Locale.US));
    } catch (IllegalArgumentException e) {
      return defaultType;
    }
  }

  // Packages and preferences.

  /** The installed package's info, or null if it is not installed. */
  public static PackageInfo getPackageInfo(Context context, String packageName) {
    try {
      // Flags of 0 fetch only the basic package info.
      return context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /** An anonymous id for this installation, made once and kept in the preferences. */
  public static String getUserId(Context context) {
    ExperimentConfig config = ExperimentConfig.getInstance(context);
    // The first call stores a random UUID, and later calls return it. The id stays fixed for as
    // long as the stored value is kept.
    String id = config.getString("user_guid");
    if (id == null) {
      id = UUID.randomUUID().toString();
      config.putString("user_guid", id);
    }
    return id;
  }

  public static boolean isKeyBorderEnabled(Context context) {
    return ExperimentConfig.getInstance(context).getBoolean(R.string.pref_key_show_key_border, false);
  }

  /**
   * The intent a settings header's arguments give in place of its own, as an intent URI under
   * "intent"; null if there is none.
   */
  public static Intent getOverrideIntent(Context context, Bundle arguments) {
    // A missing key gives null, which returns null without parsing.
    String uri = arguments.getString("intent");
    try {
      // Intent.parseUri with flags 0 reads an intent written in URI form. A malformed URI is
      // logged and treated as absent.
      return uri == null ? null : Intent.parseUri(uri, 0);
    } catch (URISyntaxException e) {
      Logger.warn("Bad override intent: %s", uri);
      return null;
    }
  }

  /** Removes preference {@code keyResId} from the group {@code groupKeyResId} of the screen. */
  public static void removePreference(
      Context context, PreferenceScreen screen, int groupKeyResId, int keyResId) {
    Preference group = screen.findPreference(context.getString(groupKeyResId));
    Preference preference = screen.findPreference(context.getString(keyResId));
    // A missing preference is ignored. If the group is missing or is not a group, removal is tried
    // on the screen itself.
    if (preference != null) {
      (group instanceof PreferenceGroup ? (PreferenceGroup) group : screen)
          .removePreference(preference);
    }
  }

  // Dialogs.

  /**
   * Shows {@code dialog} over the window {@code token} belongs to, e.g. the keyboard's; with
   * {@code altFocusableIm} the dialog leaves the input method's focus alone.
   */
  public static void showDialog(Dialog dialog, IBinder token, boolean altFocusableIm) {
    Window window = dialog.getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    // The token attaches the dialog to that window, and the attached-dialog type keeps it above
    // that window. Without a token, a dialog made from a context that is not an activity, such as
    // the IME service, has no window to attach to.
    params.token = token;
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    window.setAttributes(params);
    if (altFocusableIm) {
      window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
    dialog.show();
  }

  /** Asks to confirm checking {@code preference}; it is checked only when the user agrees. */
  public static void showConfirmDialog(Context context, CharSequence title,
      CharSequence message, final TwoStatePreference preference) {
    new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            preference.setChecked(true);
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  // Icons.

  /**
   * The drawable paired with {@code name} in the typed array {@code arrayResId} of pairs (name,
   * drawable); null if the name isn't there.
   */
  public static android.graphics.drawable.Drawable loadIcon(
      Context context, int arrayResId, String name) {
    android.content.res.TypedArray pairs = context.getResources().obtainTypedArray(arrayResId);
    try {
      // Entries are read in pairs, and the test i + 1 < length skips a trailing unpaired name. A
      // 5-item array checks only indices 0 and 2.
      for (int i = 0; i + 1 < pairs.length(); i += 2) {
        if (name.equals(pairs.getString(i))) {
          return pairs.getDrawable(i + 1);
        }
      }
      return null;
    } finally {
      // The finally block recycles the TypedArray on both the found and the not-found paths.
      pairs.recycle();
    }
  }

  /** Shows {@code icon}, if any, in the activity's action bar. */
  public static void applyIcon(android.app.Activity activity,
      android.graphics.drawable.Drawable icon) {
    // getActionBar is null for activities without an action bar.
    if (icon != null && activity.getActionBar() != null) {
      activity.getActionBar().setIcon(icon);
    }
  }

  // Voice input.

  /**
   * Switches to the system's voice input method (SystemVoiceImeLauncher); false if none is
   * enabled.
   */
  public static boolean launchVoiceIme(InputMethodService service) {
    return com.google.android.apps.inputmethod.libs.framework.keyboard.voice.SystemVoiceImeLauncher
        .startRecognitionForJB(service);
  }

  // Bitmaps.

  /** {@code bitmap} scaled by {@code scale}; the bitmap itself at scale 1. */
  public static Bitmap scaleForContext(Context context, Bitmap bitmap, float scale) {
    if (scale == 1f) {
      return bitmap;
    }
    // Math.round then Math.max(1, ...) keeps each side at least one pixel. A 3x2 bitmap at scale
    // 0.1 becomes 1x1 instead of 0x0, which createScaledBitmap would reject. Passing true filters
    // the scaled result.
    return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
  }

  /** The {@code region} of {@code bitmap}, scaled by {@code scale}. */
  public static Bitmap resizeRegion(Bitmap bitmap, Rect region, float scale) {
    Matrix matrix = new Matrix();
    matrix.setScale(scale, scale);
    // The matrix scales the cut region, so a 40x20 region at scale 0.5 gives a 20x10 bitmap.
    // Filtering smooths the result.
    return Bitmap.createBitmap(
        bitmap, region.left, region.top, region.width(), region.height(), matrix, true);
  }

  // The parcel format of the Play services requests: an object header, then each field as its
  // number, its length in bytes and its value. A null field is left out.

  /** Starts an object; returns what {@link #finishObjectHeader} needs. */
  public static int beginObjectHeader(Parcel parcel, int magic) {
    // The header has the same layout as a field, with the magic in place of a field number. Its
    // length covers every field written before finishObjectHeader.
    return beginField(parcel, magic);
  }

  public static void finishObjectHeader(Parcel parcel, int start) {
    finishField(parcel, start);
  }

  private static int beginField(Parcel parcel, int field) {
    parcel.writeInt(field);
    // This is the length placeholder that finishField patches. The returned position is where the
    // value starts.
    parcel.writeInt(0);
    return parcel.dataPosition();
  }

  private static void finishField(Parcel parcel, int start) {
    int end = parcel.dataPosition();
    // start - 4 is the placeholder, the int just before the value. Example: a field begun at 8
    // writes its number at 8 and its placeholder at 12, and its value starts at 16. An int value
    // ends at 20, so 4 is written at 12.
    parcel.setDataPosition(start - 4);
    parcel.writeInt(end - start);
    // The position returns to the end, so the next field is appended after this one rather than
    // over it.
    parcel.setDataPosition(end);
  }

  public static void writeInt(Parcel parcel, int field, int value) {
    int start = beginField(parcel, field);
    parcel.writeInt(value);
    finishField(parcel, start);
  }

  public static void write(Parcel parcel, int field, boolean value) {
    // Booleans are written as an int field, 1 or 0.
    writeInt(parcel, field, value ? 1 : 0);
  }

  public static void write(Parcel parcel, int field, long value) {
    int start = beginField(parcel, field);
    parcel.writeLong(value);
    finishField(parcel, start);
  }

  public static void write(Parcel parcel, int field, String value) {
    if (value != null) {
      int start = beginField(parcel, field);
      parcel.writeString(value);
      finishField(parcel, start);
    }
  }

  public static void write(Parcel parcel, int field, Bundle value) {
    if (value != null) {
      int start = beginField(parcel, field);
      parcel.writeBundle(value);
      finishField(parcel, start);
    }
  }

  public static void write(Parcel parcel, int field, IBinder value) {
    if (value != null) {
      int start = beginField(parcel, field);
      parcel.writeStrongBinder(value);
      finishField(parcel, start);
    }
  }

  public static void write(Parcel parcel, int field, Parcelable value, int flags) {
    if (value != null) {
      int start = beginField(parcel, field);
      // The value writes itself between begin and finish, so the field's length is whatever it
      // wrote.
      value.writeToParcel(parcel, flags);
      finishField(parcel, start);
    }
  }

  public static void write(Parcel parcel, int field, List<? extends Parcelable> value) {
    if (value != null) {
      int start = beginField(parcel, field);
      // writeTypedList writes its own count and per-element markers, and the field length covers
      // all of them.
      parcel.writeTypedList(value);
      finishField(parcel, start);
    }
  }

  public static void writeParcelable(Parcel parcel, int field, Parcelable value, int flags) {
    write(parcel, field, value, flags);
  }

  // The meta keys (shift) a keyboard's state stands for, sent with its events.

  public static int getMetaStates(IKeyboard keyboard) {
    // This method and getMetaKeyMask return the same mask from KeyboardUtil.
    return KeyboardUtil.getMetaMask(keyboard);
  }

  public static int getMetaKeyMask(IKeyboard keyboard) {
    return KeyboardUtil.getMetaMask(keyboard);
  }

  /**
   * The keyboard's state identification (IKeyboard's own term for its state bits), whose low bits
   * the soft-key events carry; its shift bit is the meta shift bit.
   */
  public static int getKeyboardId(IKeyboard keyboard) {
    // The cast keeps only the low 32 bits of the long state.
    return (int) keyboard.getStates();
  }

  /** The app's one manager of downloadable data packages. */
  public static com.google.android.apps.inputmethod.libs.dataservice.download
      .IDownloadableDataManager getDownloadableDataManager() {
    return DownloadableDataManager.getInstance();
  }

  /** Waits until the handler's thread has run everything queued before this call. */
  public static void waitForSync(android.os.Handler handler) {
    // A latch of one: the posted runnable counts it down. Since the handler runs posts in order,
    // everything queued before it has run by then.
    java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    // post returns false once the looper has quit. Then nothing is waited for and the method
    // returns at once.
    if (handler.post(done::countDown)) {
      try {
        done.await();
      } catch (InterruptedException e) {
        // An interrupt ends the wait early, and the interrupt flag is restored for the caller to
        // see.
        Thread.currentThread().interrupt();
      }
    }
  }
}
