/*
 * Builds a two-pane guided settings screen. A detail fragment shows the subclass's title, and an
 * action fragment lists the actions the subclass builds from the app's default shared preferences.
 * Between onResume and onPause the activity listens for preference changes and rebuilds the action
 * list from the new values. ActionPreferenceWriter turns a clicked action into preference writes:
 * it copies the extras of the action's intent into preferences, then pops the back stack if the
 * activity is resumed.
 */
package com.google.android.apps.inputmethod.libs.tv.preference;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.pano.dialog.Action;

import java.util.ArrayList;

import unnamed.ActionFragment;
import unnamed.ActionsFragment;
import unnamed.ArgumentsBuilder;
import unnamed.DebugLog;
import unnamed.DetailFragment;
import unnamed.GuidedActivity;
import unnamed.PreferenceActionListener;
import unnamed.PreferenceDefaults;

/**
 * Abstract base class for TV keyboard preference activity.
 *
 */
public abstract class AbstractTVPreferenceActivity extends GuidedActivity implements 
    SharedPreferences.OnSharedPreferenceChangeListener {
  
  /**
   * FragmentPair holds the detail and action fragments.
   */
  public abstract static class FragmentPair {
    /**
     * @return the {@link DetailFragment} for display.
     */
    public abstract DetailFragment getDetailFragment();
    
    /**
     * @return the {@link ActionFragment} for display.
     */
    public abstract ActionFragment getActionFragment();
  };
  
  /**
   * Needs all three collaborators non-null at construction; each is checked and then kept for use
   * in onActionClicked.
   */
  static final class ActionPreferenceWriter implements
      ActionsFragment.ActionListener {

    private FragmentManager fragmentManager;
    private SharedPreferences preferences;
    private AbstractTVPreferenceActivity activity;
    
    ActionPreferenceWriter(FragmentManager fragmentManager,
        SharedPreferences preferences,
        AbstractTVPreferenceActivity activity) {
      PreferenceDefaults.checkNotNull(fragmentManager);
      PreferenceDefaults.checkNotNull(preferences);
      PreferenceDefaults.checkNotNull(activity);
      
      this.fragmentManager = fragmentManager;
      this.preferences = preferences;
      this.activity = activity;
    }
    
    @Override
    public void onActionClicked(Action action) {
      PreferenceDefaults.checkNotNull(action);
      // An action must carry an intent with extras, because each extra becomes one preference
      // entry.
      Bundle bundle = action.getIntent().getExtras();
      PreferenceDefaults.checkNotNull(bundle);
      
      SharedPreferences.Editor editor = preferences.edit();
      try {
        // Only Boolean and String extras are written under their own keys; any other value type is
        // logged as a warning and skipped.
        for (String key : bundle.keySet()) {
          Object object = bundle.get(key);
          if (object instanceof Boolean) {
            Boolean value = Boolean.class.cast(object);
            editor.putBoolean(key, value.booleanValue());
          } else if (object instanceof String) {
            String value = String.class.cast(object);
            editor.putString(key,  value);
          } else {
            DebugLog.logWarning("Unexpected bundle key:%s, value:%s", key, object);
          }
        }
      } finally {
        // Commit sits in finally, so any entries put before an exception are still saved.
        editor.commit();
      }

      // Popping the back stack is skipped while the activity is not resumed, and an
      // IllegalStateException from the pop is swallowed, so the preference write stands either
      // way.
      if (activity.resumed) {
        try {
          PreferenceDefaults.checkNotNull(fragmentManager).popBackStack();
        } catch (IllegalStateException e){
        }
      }
    }
  }
  
  private SharedPreferences preferences;
  private ActionFragment actionFragment;
  private ActionsFragment.ActionListener actionListener = new PreferenceActionListener(this);
  /**
   * Package-visible so the writer can read it; it is true only between onResume and onPause.
   */
  boolean resumed = false;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onResume and onPause rely on this being set here, since both check it is non-null.
    preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    new ActionPreferenceWriter(getFragmentManager(), preferences, this);
  
    Resources resources = getResources();
    
    // The subclass builds the first action list from the current preference values; the same hook
    // runs again on every change.
    ArrayList actionList = buildActions(preferences);
    
    actionFragment = new ActionFragment();
    Bundle args = new Bundle();
    // The action fragment reads its list under the "actions" key and is given a null name.
    args.putParcelableArrayList("actions", actionList);
    args.putString("name", null);
    actionFragment.setArguments(args);  
    actionFragment.setActionListener(actionListener);
    String title = resources.getString(getTitleResId());
    DetailFragment detailFragment = new DetailFragment();
    detailFragment.setArguments(ArgumentsBuilder.createArguments(title, null, null, 0, null, 0));
    setFragments(detailFragment, actionFragment);
  }

  @Override
  protected void onResume() {
    PreferenceDefaults.checkNotNull(preferences);
    super.onResume();
    // The listener is registered on resume and unregistered on pause, so changes made while paused
    // do not rebuild the list.
    preferences.registerOnSharedPreferenceChangeListener(this);
    resumed = true;
  }
  
  @Override
  protected void onPause() {
    PreferenceDefaults.checkNotNull(preferences);
    resumed = false;
    preferences.unregisterOnSharedPreferenceChangeListener(this);
    super.onPause();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
    // Assumes onCreate has already created the action fragment. The rebuilt actions replace the
    // whole list, whichever key changed.
    PreferenceDefaults.checkNotNull(actionFragment);
    ActionsFragment fragment = ActionsFragment.class.cast(
        actionFragment.getActionsFragment());
    fragment.setActions(buildActions(sharedPreferences));
  }
  
  /**
   * @return the resource ID for the title of this activity.
   */
  public abstract int getTitleResId();
  
  public abstract ArrayList buildActions(SharedPreferences sharedPreferences);
}
