/*
 * Base for preferences edited through a dialog holding a seek bar. Constructors set the dialog
 * layout and button texts and read the maximum plus optional end labels; binding the dialog view
 * applies those settings and attaches a ProgressListener built on this instance. Subclasses supply
 * getValueAt, which formatValue turns into text, and may override the empty onProgressChanged
 * hook. Until a dialog view is bound, seekBar is null, so progress reads as 0 and writes are
 * ignored.
 */
package com.google.android.apps.inputmethod.libs.framework.preference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.framework.R;

import unnamed.AttributeReader;
import unnamed.ProgressListener;

public abstract class SeekBarDialogPreference extends DialogPreference
{
  private int max;
  private String leftText;
  private String rightText;
  public SeekBar seekBar;
  public TextView summaryView;

  public SeekBarDialogPreference(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  public SeekBarDialogPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs)
  {
    setDialogLayoutResource(R.layout.seek_bar_dialog);
    setPositiveButtonText(17039370);
    setNegativeButtonText(17039360);
    TypedArray array = context.obtainStyledAttributes(attrs, new int[] { 16843062 });
    // The maximum falls back to 100 when the attribute is absent.
    this.max = array.getInt(0, 100);
    array.recycle();
    // Either label stays null when its attribute is missing, which leaves the matching text view
    // untouched at bind time.
    this.leftText = AttributeReader.readAttribute(context, attrs, null, "seek_bar_text_left");
    this.rightText = AttributeReader.readAttribute(context, attrs, null, "seek_bar_text_right");
  }

  public int getMax()
  {
    return this.max;
  }

  public int getProgress()
  {
    return this.seekBar != null ? this.seekBar.getProgress() : 0;
  }

  public void setProgress(int progress)
  {
    if (this.seekBar != null)
      this.seekBar.setProgress(progress);
  }

  /**
   * Maps a seek bar position to the value it stands for; formatValue passes it to String.valueOf,
   * so a null result reads as "null".
   */
  protected abstract Object getValueAt(int progress);

  public String formatValue(int progress)
  {
    return String.valueOf(getValueAt(progress));
  }

  public void onProgressChanged(int progress)
  {
  }

  @Override
  protected void onBindDialogView(View view)
  {
    super.onBindDialogView(view);
    this.seekBar = ((SeekBar)view.findViewById(R.id.seek_bar));
    // The max is set on each bind, since seekBar is replaced by whichever seek bar the bound view
    // holds.
    this.seekBar.setMax(this.max);
    this.seekBar.setOnSeekBarChangeListener(new ProgressListener(this));
    this.summaryView = ((TextView)view.findViewById(R.id.seek_bar_summary));
    // An empty or null summary hides its view instead of leaving blank space.
    if (TextUtils.isEmpty(getSummary()))
    {
      this.summaryView.setVisibility(View.GONE);
    }
    else
    {
      this.summaryView.setText(getSummary());
    }
    if (this.leftText != null)
    {
      TextView leftView = (TextView)view.findViewById(R.id.seek_bar_text_left);
      // A label is shown only when both its text and a matching view in the layout exist.
      if (leftView != null)
      {
        leftView.setText(this.leftText);
        leftView.setVisibility(View.VISIBLE);
      }
    }
    if (this.rightText != null)
    {
      TextView rightView = (TextView)view.findViewById(R.id.seek_bar_text_right);
      if (rightView != null)
      {
        rightView.setText(this.rightText);
        rightView.setVisibility(View.VISIBLE);
      }
    }
  }
}
