/*
 * Adds an accessibility content description to a switch preference row. The text comes from the
 * XML contentDescription attribute or from setContentDescription, and is applied to the row view
 * whenever that view is bound.
 */
package com.google.android.apps.inputmethod.libs.framework.preference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;

public class SwitchPreferenceWithContentDescription extends SwitchPreference {
   private static final int[] contentDescriptionAttrs = new int[]{android.R.attr.contentDescription};
   private String contentDescription;

   /**
    * This constructor reads no attributes, so the description stays null until
    * setContentDescription is called.
    */
   public SwitchPreferenceWithContentDescription(Context context) {
      super(context);
   }

   public SwitchPreferenceWithContentDescription(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.readAttributes(context, attrs);
   }

   public SwitchPreferenceWithContentDescription(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.readAttributes(context, attrs);
   }

   private void readAttributes(Context context, AttributeSet attrs) {
      TypedArray array = context.obtainStyledAttributes(attrs, contentDescriptionAttrs);
      this.contentDescription = array.getString(0);
      array.recycle();
   }

   /**
    * Only stores the text; a row already on screen shows it after its next bind.
    */
   public void setContentDescription(String contentDescription) {
      this.contentDescription = contentDescription;
   }

   @Override
   protected void onBindView(View view) {
      super.onBindView(view);
      // A null description leaves the view's own description in place.
      if(this.contentDescription != null) {
         view.setContentDescription(this.contentDescription);
      }

   }
}
