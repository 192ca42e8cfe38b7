/*
 * Reads the preferences and the vibrator once at construction; play then picks the sound from the
 * key code and vibrates only when the preference is on and a vibrator was found.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

/**
 * Plays the click sound of a key, as the system settings allow, and vibrates for the stored
 * "Vibration length" when "Vibrate on keypress" is on.
 */
public final class MediaEffectPlayer {
  private final ExperimentConfig preferences;
  private final Vibrator vibrator;

  public MediaEffectPlayer(Context context) {
    preferences = ExperimentConfig.getInstance(context);
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
  }

  public void play(View view, KeyData keyData) {
    if (view != null && keyData != null) {
      // The delete key plays NAVIGATION_LEFT and every other key CLICK; the view plays it only if
      // its sound effects are enabled and the system allows touch sounds.
      view.playSoundEffect(keyData.keyCode == KeyEvent.KEYCODE_DEL
          ? SoundEffectConstants.NAVIGATION_LEFT : SoundEffectConstants.CLICK);
      if (vibrator != null && preferences.getBoolean(R.string.pref_key_vibrate_on_keypress, false)) {
        // 20 ms is R.array.vibration_durations at the preference's default position 2.
        vibrator.vibrate(preferences.getInt(R.string.pref_key_vibration_duration, 20));
      }
    }
  }
}
