/*
 * Shows a list of strings from the current feedback report, chosen by the field name passed in the
 * intent, and closes itself when there is no report.
 */
package com.google.userfeedback.android.api;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.List;

public class ShowStringListActivity extends ListActivity {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String item = getIntent().getStringExtra("feedback.FIELD_NAME");
    UserFeedbackReport report = UserFeedback.userFeedback().getReport();
    // With no report there is nothing to list, so the activity finishes before any adapter is set.
    if (report == null) {
      finish();
      return;
    }
    List<String> strings = null;
    // Only "runningApplications" selects a list and sets a title.
    if ("runningApplications".equals(item)) {
      strings = report.runningApplications;
      setTitle(R.string.gf_error_report_running_apps);
    }
    setListAdapter(new ArrayAdapter<String>(this,
        android.R.layout.simple_list_item_1, strings));
  }
}
