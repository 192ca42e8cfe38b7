package com.google.android.apps.inputmethod.libs.dataservice.download;

/** Listens to the download a {@link DownloadRequest} describes. */
public interface DownloadListener {}
