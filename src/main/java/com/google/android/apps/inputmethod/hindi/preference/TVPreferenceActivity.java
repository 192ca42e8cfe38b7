/*
 * Builds the TV settings list of four actions. The first is a version row whose description is the
 * installed versionName. The other three are enabled rows for terms of service, privacy and
 * open-source licenses. Each of those three carries an explicit ACTION_MAIN intent aimed at
 * MiniBrowserActivity, with the page URL from resources as its data, so selecting the row opens
 * that URL in the in-app browser. Preference defaults are applied to the given SharedPreferences
 * before the list is built.
 */
package com.google.android.apps.inputmethod.hindi.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import com.google.android.apps.inputmethod.libs.delight4.R;
import com.google.android.apps.inputmethod.libs.tv.MiniBrowserActivity;
import com.google.android.apps.inputmethod.libs.tv.preference.AbstractTVPreferenceActivity;
import com.google.android.pano.dialog.Action;

import java.util.ArrayList;

import unnamed.BitmapUtils;
import unnamed.DebugLog;
import unnamed.PreferenceDefaults;

/**
 * Display mini browser for about, TOS, privacy and license information.
 */
public class TVPreferenceActivity extends AbstractTVPreferenceActivity {

  @Override
  public int getTitleResId() {
    return R.string.tv_pref_activity_title;
  }

  @Override
  public ArrayList<Action> buildActions(SharedPreferences sp) {
    PreferenceDefaults.applyDefaults(sp);
    Resources resource = getResources();
    // Stays null if the package lookup fails, which leaves the version row without a description
    // instead of aborting the list.
    String versionName = null;

    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      versionName  = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      DebugLog.log("Failed to load app version name", e);
    }

    // The version row sets no intent. The other rows name the activity class directly, so their
    // intents resolve inside this app, and the array order is the order shown.
    return BitmapUtils.toArrayList(new Action[] {new Action.Builder()
        .setTitle(resource.getString(R.string.setting_about_version_title))
        .setDescription(versionName)
        .build(),
        new Action.Builder()
            .setTitle(resource.getString(R.string.setting_tos_title))
            .setDescription(resource.getString(R.string.setting_tos_description))
            .setEnabled(true)
            .setIntent(new Intent(
                Intent.ACTION_MAIN,
                Uri.parse(resource.getString(R.string.tos_url)),
                getApplicationContext(),
                MiniBrowserActivity.class))
            .build(),
        new Action.Builder()
            .setTitle(resource.getString(R.string.setting_privacy_title))
            .setDescription(resource.getString(R.string.setting_privacy_description))
            .setEnabled(true)
            .setIntent(new Intent(
                Intent.ACTION_MAIN,
                Uri.parse(resource.getString(R.string.privacy_url)),
                getApplicationContext(),
                MiniBrowserActivity.class))
            .build(),
        new Action.Builder()
            .setTitle(resource.getString(R.string.setting_license_title))
            .setDescription(resource.getString(R.string.setting_license_summary))
            .setEnabled(true)
            .setIntent(new Intent(
                Intent.ACTION_MAIN,
                Uri.parse(resource.getString(R.string.open_source_url)),
                getApplicationContext(),
                MiniBrowserActivity.class))
            .build()
    });
  }
}
