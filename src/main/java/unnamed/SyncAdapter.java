/*
 * Runs up to two tasks per system sync: a user-dictionary sync made through
 * PeriodicalUserDictSyncTaskFactory, then a new-words download, each skipped when its server
 * setting is missing. Both read their settings from ExperimentConfig and write into dictionaries
 * reached through HmmEngineFactoryProvider; each task is waited for in turn on the sync thread,
 * and failures are recorded in the SyncResult.
 */
package unnamed;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.Task;
import com.google.android.apps.inputmethod.libs.framework.dataservice.TaskFactory;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;
import com.google.android.apps.inputmethod.libs.hmm.sync.ExcludeEnglishTokenFilter;
import com.google.android.apps.inputmethod.libs.hmm.sync.NewWordsUpdateTask;
import com.google.android.apps.inputmethod.libs.hmm.sync.PeriodicalUserDictSyncTaskFactory;
import com.google.android.apps.inputmethod.libs.hmm.sync.UserDictSyncEngine;
import com.google.android.apps.inputmethod.libs.hmm.sync.UserDictSyncTask;

import java.util.concurrent.ExecutionException;

/**
 * The sync the system runs for the keyboard's account (SyncService binds it): while sync is on,
 * syncs the user dictionary with the sync server at the address setting, then fetches the new
 * words the update server at its address setting offers into the new-words dictionary.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
  private final PeriodicalUserDictSyncTaskFactory userDictSync;

  public SyncAdapter(Context context) {
    super(context, true);
    // The factory makes each task on demand, reading the sync server setting at that moment and
    // passing tokens through ExcludeEnglishTokenFilter.INSTANCE.
    userDictSync = new PeriodicalUserDictSyncTaskFactory(new TaskFactory() {
      @Override
      public SyncTask createTask(String account) {
        Context context = getContext();
        return new UserDictSyncTask(context, new UserDictSyncEngine(context,
            ExperimentConfig.getInstance(context).getString(R.string.pref_key_user_dict_sync_server)),
            account, dictionary(AbstractHmmEngineFactory.MutableDictionaryType.USER_DICTIONARY),
            ExcludeEnglishTokenFilter.INSTANCE);
      }
    }, context.getString(R.string.pref_key_user_dict_enable_sync));
  }

  /**
   * A new accessor on every call, over the shared engine factory, selecting the mutable dictionary
   * by type.
   */
  private DictionaryAccessor dictionary(AbstractHmmEngineFactory.MutableDictionaryType type) {
    return new DictionaryAccessor(getContext(), HmmEngineFactoryProvider.getInstance(getContext()),
        type);
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority,
      ContentProviderClient provider, SyncResult syncResult) {
    ExperimentConfig preferences = ExperimentConfig.getInstance(getContext());
    // The dictionary sync runs only when its enabled preference is true and a server is set; only
    // its failure postpones later syncs.
    if (preferences.getBoolean(userDictSync.getEnabledPreferenceKey(), false)
        && preferences.getString(R.string.pref_key_user_dict_sync_server) != null
        && !run(userDictSync.createPeriodicalTask(account.name, 1), syncResult)) {
      // The millisecond delay is divided by 1000 to fill delayUntil, e.g. 60000 ms gives 60.
      syncResult.delayUntil = userDictSync.getRetryDelayMillisOnFailure(1) / 1000;
    }
    String server = preferences.getString(R.string.pref_key_new_words_server);
    // The new-words update runs whether the dictionary sync ran, succeeded or failed; its result
    // only adds to the error count.
    if (server != null) {
      run(new NewWordsUpdateTask(getContext(), server,
          dictionary(AbstractHmmEngineFactory.MutableDictionaryType.NEW_WORDS_DICTIONARY)),
          syncResult);
    }
  }

  /** Runs the task to its end; false, counted as an I/O error, if it failed. */
  private static boolean run(Task<?> task, SyncResult syncResult) {
    try {
      // get blocks until the task finishes; any result but Boolean TRUE, including null, counts as
      // a failure.
      if (Boolean.TRUE.equals(task.execute().get())) {
        return true;
      }
    } catch (InterruptedException | ExecutionException e) {
      // Counted below.
    }
    syncResult.stats.numIoExceptions++;
    return false;
  }
}
