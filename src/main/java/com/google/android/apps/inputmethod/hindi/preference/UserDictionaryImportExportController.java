/*
 * Starts user dictionary import and export as TSV tasks over the user dictionary of the app's
 * shared HMM engine factory. It reports their progress to the delegate set by onCreate. Both
 * operations go through run, which attaches a listener that keeps the last progress count and any
 * error, then turns the task's finish into one stopped status with a message id. onCreate must be
 * called before a task starts, since the listener calls the delegate without a null check.
 */
package com.google.android.apps.inputmethod.hindi.preference;

import android.content.Context;
import android.net.Uri;

import com.google.android.apps.inputmethod.hindi.R;
import com.google.android.apps.inputmethod.libs.framework.core.Task;
import com.google.android.apps.inputmethod.libs.framework.dataservice.TaskListener;
import com.google.android.apps.inputmethod.libs.framework.preference.IDictionaryImportExportController;
import com.google.android.apps.inputmethod.libs.framework.preference.IDictionaryImportExportControllerDelegate;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface;
import com.google.android.apps.inputmethod.libs.hmm.userdictionary.TsvDictionaryFormat;
import com.google.android.apps.inputmethod.libs.hmm.userdictionary.UserDictExportTask;
import com.google.android.apps.inputmethod.libs.hmm.userdictionary.UserDictImportTask;

import unnamed.HmmEngineFactoryProvider;

/** Runs the user dictionary's import and export tasks on the Hinglish engines' dictionary. */
public class UserDictionaryImportExportController implements IDictionaryImportExportController {
  private final Context context;
  private final AbstractHmmEngineFactory[] factories;
  private IDictionaryImportExportControllerDelegate delegate;

  public UserDictionaryImportExportController(Context context) {
    this.context = context;
    // The tasks take an array of factories; here it holds only the app's shared one.
    factories = new AbstractHmmEngineFactory[] {HmmEngineFactoryProvider.getInstance(context)};
  }

  @Override
  public void onCreate(IDictionaryImportExportControllerDelegate delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean hasUserDictionaryReachedSizeLimit() {
    for (AbstractHmmEngineFactory factory : factories) {
      MutableDictionaryAccessorInterface.Entry[] entries = factory.createMutableDictionaryAccessor(
          AbstractHmmEngineFactory.MutableDictionaryType.USER_DICTIONARY).exportAllEntries();
      // Reaching USER_DICTIONARY_CAPACITY exactly already counts as full; a null export counts as
      // not full.
      if (entries != null && entries.length >= AbstractHmmEngineFactory.USER_DICTIONARY_CAPACITY) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void startUserDictionaryImport(Uri uri) {
    run(new UserDictImportTask(context, factories, new TsvDictionaryFormat(), uri),
        IDictionaryImportExportControllerDelegate.STATE_IMPORT, R.string.user_dict_import_done,
        R.string.user_dict_import_failed);
  }

  @Override
  public void startUserDictionaryExport(Uri uri) {
    run(new UserDictExportTask(context, factories, new TsvDictionaryFormat(), uri),
        IDictionaryImportExportControllerDelegate.STATE_EXPORT, R.string.user_dict_export_done,
        R.string.user_dict_export_failed);
  }

  /** Starts the task; the delegate hears of its start and of its end, with the words it moved. */
  private void run(Task<Integer> task, final int state, final int doneId, final int failedId) {
    // The listener is attached before execute so it hears the task from its start.
    task.addListener(new TaskListener() {
      private int words;
      private int errorId;

      @Override
      public void onTaskProgress(int progress) {
        // Progress is taken as the running count of words moved; only the last value is kept and
        // reported at the end.
        words = progress;
      }

      @Override
      public void onTaskStart() {
        delegate.onDictionaryImportExportStatusUpdate(
            state, IDictionaryImportExportControllerDelegate.STATUS_STARTED, true, 0);
      }

      @Override
      public void onTaskFinished(boolean success) {
        // An error reported during the task overrides success. For example, success true with
        // errorId set reports failure with the error's message. With no error, the message is
        // doneId or failedId according to success, and the last word count goes along as the
        // message argument.
        delegate.onDictionaryImportExportStatusUpdate(state,
            IDictionaryImportExportControllerDelegate.STATUS_STOPPED, success && errorId == 0,
            errorId != 0 ? errorId : success ? doneId : failedId, words);
      }

      @Override
      public void onTaskError(int error) {
        errorId = error;
      }
    });
    task.execute();
  }
}
