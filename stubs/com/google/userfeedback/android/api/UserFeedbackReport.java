package com.google.userfeedback.android.api;

import java.util.List;

/**
 * Stand-in for the feedback library's report under review: the part its list screen
 * (ShowStringListActivity) shows.
 */
public class UserFeedbackReport {
  public List<String> runningApplications;
}
