/*
 * Writes a checkbox's new checked state to the experiment config under the checkbox's key on every
 * change, looking up the config from the checkbox's context each time.
 */
package unnamed;

import android.widget.CompoundButton;

import com.google.android.apps.inputmethod.libs.framework.core.PreferenceCheckBox;

/** Stores a {@link PreferenceCheckBox}'s checked state under its preference key. */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  private final PreferenceCheckBox checkBox;

  public CheckedChangeListener(PreferenceCheckBox checkBox) {
    this.checkBox = checkBox;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    ExperimentConfig.getInstance(checkBox.getContext()).setBoolean(checkBox.key, isChecked);
  }
}
