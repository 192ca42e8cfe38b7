/*
 * Binds a theme gallery grid, a preview image, a key-border checkbox and a theme-builder button to
 * an EventListener that carries out the actual theme changes. The constructor attaches the adapter
 * and registers this object for grid clicks and checkbox changes. A grid click goes through
 * onItemClick, which may first turn key borders on for a theme that needs them. selectTheme then
 * either launches the builder or records the choice and reports it. Border changes carry a
 * userAction flag: true for checkbox taps, false when the border is turned on automatically.
 */
package com.google.android.apps.inputmethod.libs.theme.preference;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.apps.inputmethod.libs.experiments.UrgentSignalsProcessor;

import unnamed.ExperimentConfig;
import unnamed.ThemeBuilderClickListener;
import unnamed.ThemeAdapter;
import unnamed.BitmapUtils;

public final class ThemeSelector implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

  public interface EventListener {
    void finishThemeSelector();
    void onThemeSelected(int position);
    void launchThemeBuilder();
    void onKeyBorderOptionChanged(boolean selected, boolean userAction);
  }

  public final GridView gridView;
  public final ThemeAdapter adapter;
  public final ImageView previewImage;
  private boolean hideKeyBorderOption;

  private EventListener listener;
  private CompoundButton keyBorderCheckBox;

  /**
   * -1 means nothing has been chosen yet, so the first click on any position counts as a new
   * selection.
   */
  private int selectedPosition = -1;
  private int backgroundColor;

  public ThemeSelector(View rootView, EventListener listener, ThemeAdapter adapter) {
    previewImage = UrgentSignalsProcessor.cast(rootView.findViewById(R.id.preview));
    gridView = UrgentSignalsProcessor.cast(rootView.findViewById(R.id.gallery));
    this.adapter = adapter;
    backgroundColor = rootView.getContext().getResources().getColor(R.color.theme_preview_background);
    this.listener = listener;
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(this);
    hideKeyBorderOption = ExperimentConfig.getInstance(rootView.getContext()).getBoolean(R.bool.hide_key_border_in_theme_preference, false);
    if (hideKeyBorderOption) {
      // Only the surrounding frame is hidden; the checkbox is still looked up and initialized
      // below, so it must exist in the layout either way.
      rootView.findViewById(R.id.frame_light_borders).setVisibility(View.GONE);
    }
    keyBorderCheckBox = (CompoundButton) rootView.findViewById(R.id.light_borders);
    // The state is set before the listener is attached, so the stored value is not reported as a
    // change.
    keyBorderCheckBox.setChecked(BitmapUtils.isKeyBorderEnabled(rootView.getContext()));
    keyBorderCheckBox.setOnCheckedChangeListener(this);
    rootView.findViewById(R.id.select).setOnClickListener(new ThemeBuilderClickListener(listener));
  }

  public final void showPreview(Drawable preview) {
    // The color layer is drawn underneath, filling any transparent parts of the preview with the
    // background color.
    setPreviewImage(new LayerDrawable(new Drawable[] {
          new ColorDrawable(backgroundColor), preview
    }));
    previewImage.setVisibility(View.VISIBLE);
  }

  final void setPreviewImage(Drawable previewImageDrawable) {
    previewImage.setImageDrawable(previewImageDrawable);
  }

  final void selectTheme(int position) {
    selectedPosition = position;
    // The builder entry still becomes selectedPosition but gets no content description and no
    // onThemeSelected call.
    if (adapter.isThemeBuilderPosition(position)) {
      listener.launchThemeBuilder();
      return;
    }

    previewImage.setContentDescription(adapter.getThemeName(position));
    listener.onThemeSelected(position);
  }

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // A click on the current selection, or on a theme whose item lacks requiresKeyBorder, leaves
    // the box alone. For example, first picking a border-requiring theme while the box is
    // unchecked reports (true, false) and then checks the box.
    if (!hideKeyBorderOption && position != selectedPosition && adapter.items.get(position).requiresKeyBorder
        && !keyBorderCheckBox.isChecked()) {
      listener.onKeyBorderOptionChanged(true, false);
      // Check the box without reporting it as a user change.
      keyBorderCheckBox.setOnCheckedChangeListener(null);
      keyBorderCheckBox.setChecked(true);
      // The listener is reattached so that later taps are reported as user actions again.
      keyBorderCheckBox.setOnCheckedChangeListener(this);
    }
    // This runs after any forced border change, so the listener sees the border update before the
    // theme selection.
    selectTheme(position);
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Automatic checks from onItemClick happen while this listener is detached, so every call
    // reaching here passes userAction true.
    listener.onKeyBorderOptionChanged(isChecked, true);
  }
}
