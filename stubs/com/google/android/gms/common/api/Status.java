package com.google.android.gms.common.api;

/** Stand-in for Play services' call status: success or a failure code. */
public final class Status {
  public static final Status SUCCESS = new Status(0);

  private final int statusCode;

  public Status(int statusCode) {
    this.statusCode = statusCode;
  }

  public boolean isSuccess() {
    return statusCode <= 0;
  }
}
