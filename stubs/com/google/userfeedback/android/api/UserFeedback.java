package com.google.userfeedback.android.api;

/**
 * Stand-in for the feedback library's entry point, which holds the report of the library's own
 * feedback flow for its screens (ShowStringListActivity). The app sends its reports through
 * Play services (unnamed.FeedbackApi) and starts no flow of this library, so there is no report.
 */
public class UserFeedback {
  private static final UserFeedback INSTANCE = new UserFeedback();

  public static UserFeedback userFeedback() {
    return INSTANCE;
  }

  public UserFeedbackReport getReport() {
    return null;
  }
}
