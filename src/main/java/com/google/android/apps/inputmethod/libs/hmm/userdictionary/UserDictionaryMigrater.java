package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface;
import com.google.android.apps.inputmethod.libs.hmm.SettingManager;

import java.io.File;

import unnamed.Logger;

/**
 * Helper class to handle user dictionary level migrations.
 */
public class UserDictionaryMigrater {
    public static final String ACCESSOR_ID_SUFFIX = "_accessor_for_migration";

    public final AbstractHmmEngineFactory mEngineFactory;
    public final SettingManager mSettingsManager;
    public final Context mContext;
    public final String mOldDictName;
    public final String mOldSettingSchemeName;
    public final String mNewDictName;
    public final String mNewSettingSchemeName;

    /**
     * Constructor.
     *
     * @param context Context for which migration should be performed.
     * @param settingsManager SettingManager instance for that context.
     * @param engineFactory EngineFactory that will be used to interact with the dictionary.
     * @param oldDictName Old name of the user dictionary.
     * @param oldSettingSchemeName Old name of the corresponding setting scheme.
     * @param newDictName New name of the user dictionary.
     * @param newSettingSchemeName New name of the corresponding setting scheme.
     */
    public UserDictionaryMigrater(Context context, SettingManager settingsManager,
            AbstractHmmEngineFactory engineFactory, String oldDictName, String oldSettingSchemeName,
            String newDictName, String newSettingSchemeName) {
        mSettingsManager = settingsManager;
        mEngineFactory = engineFactory;
        mOldDictName = oldDictName;
        mOldSettingSchemeName = oldSettingSchemeName;
        mNewDictName = newDictName;
        mNewSettingSchemeName = newSettingSchemeName;
        mContext = context;
    }

    /**
     * Returns if the old user dictionary still exists and needs to be migrated.
     */
    public boolean shouldMigrateUserDictionary() {
        return mContext.getFileStreamPath(mOldDictName).exists();
    }

    /**
     * Migrates the old user dictionary and deletes the old dictionary file.
     */
    public void migrateUserDictionary() {
        // Runs the migration on a separate thread.
        new Thread() {
            @Override
            public void run() {
                MutableDictionaryAccessorInterface.Entry[] entries = readOldUserDictionary();
                if (entries == null || !writeNewUserDictionary(entries)) {
                    Logger.error("Failed to migrate old user dictioary %s to %s",
                            new Object[] {mOldDictName, mNewDictName});
                }
                // Delete the old user dictionary file, whether or not the migration succeeded.
                mContext.getFileStreamPath(mOldDictName).delete();
            }
        }.start();
    }

    /**
     * Reads the old user dictionary.
     *
     * @return An array of all entries in the old user dictionary, or null if it fails.
     */
    private MutableDictionaryAccessorInterface.Entry[] readOldUserDictionary() {
        String oldAccessorId = mOldDictName + ACCESSOR_ID_SUFFIX;
        byte[] oldSettingSchemeData = mSettingsManager.loadBuiltInSettingScheme(
                mOldSettingSchemeName, mEngineFactory.getDataBundleLibraryFileName());
        if (oldSettingSchemeData == null) {
            Logger.error("Failed to load old engine setting scheme: %s", new Object[] {mOldSettingSchemeName});
            return null;
        }
        if (!mSettingsManager.enrollSettingScheme(oldAccessorId, "", oldSettingSchemeData)) {
            Logger.error("Failed to enroll old engine setting scheme: %s", new Object[] {mOldSettingSchemeName});
            return null;
        }
        mEngineFactory.enrollMutableDictionary(mContext, mOldDictName, 2, 0);
        MutableDictionaryAccessorInterface oldDictAccessor;
        oldDictAccessor = mEngineFactory.createMutableDictionaryAccessor(oldAccessorId, mOldDictName);
        return oldDictAccessor.exportAllEntries();
    }

    /**
     * Writes the user dictionary to the new dictionary file.
     *
     * @param entries An array of all entries in the old user dictionary
     * @return A boolean indicating if it succeeds.
     */
    private boolean writeNewUserDictionary(MutableDictionaryAccessorInterface.Entry[] entries) {
        String newAccessorId = mNewDictName + ACCESSOR_ID_SUFFIX;
        byte[] newSettingSchemeData = mSettingsManager.loadBuiltInSettingScheme(
                mNewSettingSchemeName, mEngineFactory.getDataBundleLibraryFileName());
        if (newSettingSchemeData == null) {
            Logger.error("Failed to load new engine setting scheme: %s", new Object[] {mNewSettingSchemeName});
            return false;
        }
        if (!mSettingsManager.enrollSettingScheme(
                newAccessorId, "", newSettingSchemeData)) {
            Logger.error("Failed to enroll new engine setting scheme: %s", new Object[] {mNewSettingSchemeName});
            return false;
        }
        MutableDictionaryAccessorInterface newDictAccessor;
        newDictAccessor = mEngineFactory.createMutableDictionaryAccessor(newAccessorId, mNewDictName);
        for (MutableDictionaryAccessorInterface.Entry entry : entries) {
            if (!newDictAccessor.insertOrUpdate(entry.tokens, entry.languageIds, entry.value, entry.count, entry.isModified, entry.isNormalizedToken)) {
                Logger.error("Failed to migrate user word: %s", new Object[] {entry.value});
            }
        }
        File newFile = mContext.getFileStreamPath(mNewDictName);
        String newFilePath = newFile.getAbsolutePath();
        newFile.delete();
        if (!newDictAccessor.persist(newFilePath)) {
            Logger.error("Failed to persist new user dictionary: %s", new Object[] {mNewDictName});
        }
        newDictAccessor.close();
        mEngineFactory.notifyMutableDictionaryDataChanged(AbstractHmmEngineFactory.MutableDictionaryType.USER_DICTIONARY);
        return true;
    }
}
