package unnamed;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;
import com.google.android.apps.inputmethod.libs.hmm.sync.NewWordsUpdateTask;

import java.util.concurrent.ExecutionException;

/**
 * The sync the system runs for the keyboard's account (SyncService binds it): fetches the new
 * words the update server at the address setting offers into the new-words dictionary.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
  public SyncAdapter(Context context) {
    super(context, true);
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority,
      ContentProviderClient provider, SyncResult syncResult) {
    Context context = getContext();
    String server = ExperimentConfig.getInstance(context).getString(R.string.pref_key_new_words_server);
    if (server == null) {
      return;
    }
    NewWordsUpdateTask task = new NewWordsUpdateTask(context, server,
        new DictionaryAccessor(context, HmmEngineFactoryProvider.getInstance(context),
            AbstractHmmEngineFactory.MutableDictionaryType.NEW_WORDS_DICTIONARY));
    try {
      if (!Boolean.TRUE.equals(task.execute().get())) {
        syncResult.stats.numIoExceptions++;
      }
    } catch (InterruptedException | ExecutionException e) {
      syncResult.stats.numIoExceptions++;
    }
  }
}
