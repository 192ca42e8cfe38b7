package unnamed;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;

/** Plays the click sound and vibration of a key, as the system settings allow. */
public final class MediaEffectPlayer {
  public MediaEffectPlayer(Context context) {}

  public void play(View view, KeyData keyData) {
    if (view != null && keyData != null) {
      view.playSoundEffect(keyData.keyCode == 67
          ? SoundEffectConstants.NAVIGATION_LEFT : SoundEffectConstants.CLICK);
      view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }
  }
}
