/*
 * Saves and compacts an engine factory's mutable new-words and user dictionaries, either on a
 * background AsyncTask or on the calling thread. launchTaskIfNeeded starts a task only when no
 * task is running for that factory and the last recorded save is more than four hours away from
 * now. sRunningTasks holds factories with a pending task: they are added before execute() and
 * removed in onPostExecute. saveDictionaries records the finish time under a key built from the
 * factory's simple class name, and later needLaunchTask calls compare against that time.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory.MutableDictionaryType;

import java.util.Set;

import unnamed.CollectionFactory;
import unnamed.ExperimentConfig;

/**
 * Save user dictionary in background.
 */
public class SaveDictionaryTask extends AsyncTask<Void, Void, Void> {

  public static final String PREF_KEY_PREFIX_SAVE_DICTIONARY_TIME = "save_dict_time_";
  public static final long TASK_TIME_INTERVAL = 4 * DateUtils.HOUR_IN_MILLIS; // 4h

  public static final MutableDictionaryType[] DICT_TYPE_TO_SAVE = new MutableDictionaryType[] {
      MutableDictionaryType.NEW_WORDS_DICTIONARY,
      MutableDictionaryType.USER_DICTIONARY,
  };

  /**
   * Membership uses the factory instance's equals/hashCode, so two factory objects are tracked
   * separately.
   */
  public static Set<AbstractHmmEngineFactory> sRunningTasks =
      CollectionFactory.newSet();

  public final Context mContext;
  public final AbstractHmmEngineFactory mEngineFactory;

  private SaveDictionaryTask(Context context, AbstractHmmEngineFactory engineFactory) {
    // Only the application context is kept, so the task does not hold on to the caller's context.
    mContext = context.getApplicationContext();
    mEngineFactory = engineFactory;
  }

  @Override
  protected Void doInBackground(Void... params) {
    saveDictionaries();
    return null;
  }

  void saveDictionaries() {
    for (MutableDictionaryType dictionaryType : DICT_TYPE_TO_SAVE) {
      saveAndCompactDictionary(dictionaryType);
    }

    // The time is recorded even when a dictionary was skipped because it had no file name or could
    // not be duplicated.
    ExperimentConfig.getInstance(mContext).putLong(
        getPrefKeySaveDictionaryTime(mEngineFactory), System.currentTimeMillis());
  }

  @Override
  protected void onPostExecute(Void result) {
    sRunningTasks.remove(mEngineFactory);
  }

  private void saveAndCompactDictionary(MutableDictionaryType type) {
    String fileName = mEngineFactory.getMutableDictionaryFileName(type);
    if (fileName != null) {
      DictionaryAccessor dictionary = new DictionaryAccessor(mContext, mEngineFactory, type);
      // Compaction target is 90% of this value: 450000 for the user dictionary and 9000 for the
      // new-words dictionary.
      int returnPosis = (type == MutableDictionaryType.USER_DICTIONARY) ? 500000 : 10000;
      // On failure the accessor is closed without compacting, persisting or notifying.
      if (!dictionary.duplicateDictionary()) {
        dictionary.close();
        return;
      }
      dictionary.compact((int) (returnPosis * 0.9));
      dictionary.persist();
      mEngineFactory.notifyMutableDictionaryDataChanged(type);
      dictionary.close();
    }
  }

  private static boolean needLaunchTask(Context context, AbstractHmmEngineFactory engineFactory) {
    // Only the time of the last finished save is checked.
    long lastSaveTime = ExperimentConfig.getInstance(context).getLong(
        getPrefKeySaveDictionaryTime(engineFactory), 0L);
    // A missing key defaults to 0, so the first check launches; abs() also lets a saved time in
    // the future trigger once it is more than 4h away. Saved at T: now T+3h gives false, T+5h
    // gives true.
    return Math.abs(System.currentTimeMillis() - lastSaveTime) > TASK_TIME_INTERVAL;
  }

  /**
   * Launches save dictionary task when it satisfies some conditions.
   */
  public static void launchTaskIfNeeded(
      Context context, AbstractHmmEngineFactory engineFactory) {
    // A factory already in the set is skipped, so this path starts at most one background task per
    // factory until onPostExecute runs.
    if (!sRunningTasks.contains(engineFactory)) {
      if (needLaunchTask(context, engineFactory)) {
        sRunningTasks.add(engineFactory);
        new SaveDictionaryTask(context, engineFactory).execute();
      }
    }
  }

  /**
   * Saves dictionary immediately.
   *
   * @param context Context of application.
   * @param engineFactory The HMM engine factory object whose dictionary will be saved.
   */
  public static void saveDictionaryNow(Context context, AbstractHmmEngineFactory engineFactory) {
    // Bypasses both the running-task set and the interval check and runs on the calling thread.
    new SaveDictionaryTask(context, engineFactory).saveDictionaries();
  }

  private static String getPrefKeySaveDictionaryTime(AbstractHmmEngineFactory engineFactory) {
    String prefix = PREF_KEY_PREFIX_SAVE_DICTIONARY_TIME;
    String factoryClassName = engineFactory.getClass().getSimpleName();
    // A factory class named Foo gives "save_dict_time_Foo"; factories with the same simple class
    // name share one timestamp.
    return new StringBuilder(
        prefix.length() + factoryClassName.length()).append(prefix).append(factoryClassName)
        .toString();
  }
}
