package com.google.android.apps.inputmethod.libs.framework.core;

import android.os.AsyncTask;

import com.google.android.apps.inputmethod.libs.framework.dataservice.TaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A background job (dictionary import, export, update): {@link #doInBackground} runs off the main
 * thread; its start, progress, error and end reach the listeners on the main thread.
 */
public abstract class Task<P> extends AsyncTask<Void, P, Boolean> {
  private final List<TaskListener> listeners = new ArrayList<>();

  public void addListener(TaskListener listener) {
    listeners.add(listener);
  }

  @Override
  protected void onPreExecute() {
    for (TaskListener listener : listeners) {
      listener.onTaskStart();
    }
  }

  protected void updateProgress(int progress) {
    for (TaskListener listener : listeners) {
      listener.onTaskProgress(progress);
    }
  }

  /** Called on the main thread with the resource id of the error's message. */
  protected void reportError(int error) {
    for (TaskListener listener : listeners) {
      listener.onTaskError(error);
    }
  }

  /** Called on the main thread once the task has ended. */
  protected void runFinally(boolean result) {
    for (TaskListener listener : listeners) {
      listener.onTaskFinished(result);
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    runFinally(Boolean.TRUE.equals(result));
  }
}
