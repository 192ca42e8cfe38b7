/*
 * Bridges a SeekBar to a SeekBarDialogPreference, passing on only progress values; touch start and
 * stop are ignored.
 */
package unnamed;

import android.widget.SeekBar;

import com.google.android.apps.inputmethod.libs.framework.preference.widget.SeekBarDialogPreference;

/** Tells a {@link SeekBarDialogPreference} each progress its dialog's seek bar moves to. */
public final class ProgressListener implements SeekBar.OnSeekBarChangeListener {
  private final SeekBarDialogPreference preference;

  public ProgressListener(SeekBarDialogPreference preference) {
    this.preference = preference;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // fromUser is not checked, so progress set by code is passed on just as a drag is.
    preference.onProgressChanged(progress);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {}
}
