/*
 * Shows the about screen as a preference fragment: creation sets the hosting activity's title to
 * the about string, and every options menu item is removed.
 */
package com.google.android.apps.inputmethod.libs.framework.preference;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.google.android.apps.inputmethod.libs.framework.R;

public class AboutPreferenceFragment extends CommonPreferenceFragment {
   public AboutPreferenceFragment() {}

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.getActivity().setTitle(R.string.about_title);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      menu.clear();
   }
}
