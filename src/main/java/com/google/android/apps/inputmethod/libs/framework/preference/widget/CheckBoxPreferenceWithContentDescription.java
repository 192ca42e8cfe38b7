/*
 * Adds an accessibility content description to a checkbox preference row. The description is read
 * from the XML contentDescription attribute once at construction and applied to the row view each
 * time it is bound; a getter exposes it.
 */
package com.google.android.apps.inputmethod.libs.framework.preference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

public class CheckBoxPreferenceWithContentDescription extends CheckBoxPreference {
   /**
    * A single-entry attribute array, so the description sits at index 0 of the TypedArray.
    */
   private static final int[] contentDescriptionAttrs = new int[]{android.R.attr.contentDescription};
   private String contentDescription;

   public CheckBoxPreferenceWithContentDescription(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.readAttributes(context, attrs);
   }

   public CheckBoxPreferenceWithContentDescription(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.readAttributes(context, attrs);
   }

   private void readAttributes(Context context, AttributeSet attrs) {
      TypedArray array = context.obtainStyledAttributes(attrs, contentDescriptionAttrs);
      this.contentDescription = array.getString(0);
      // The field already holds the string, so the array can be recycled right away.
      array.recycle();
   }

   public String getContentDescription() {
      return this.contentDescription;
   }

   @Override
   protected void onBindView(View view) {
      super.onBindView(view);
      // When no description was given, the row's existing description is left untouched.
      if(this.contentDescription != null) {
         view.setContentDescription(this.contentDescription);
      }

   }
}
