/*
 * Tracks files kept directly in the app's files directory by storing a metadata string set for
 * each one under a "file."-prefixed key in a per-package SharedPreferences file, and deletes those
 * files when a caller-supplied DeleteStrategy says so. A caller records a file with setMetaData,
 * for example with metadata from MetaData.create, which stamps the OS and package version strings.
 * deleteTransientFiles or deleteFiles then walks every recorded entry, asks each strategy in
 * order, and removes both the file and its preference key. The methods that touch preferences are
 * synchronized on the instance, so an edit and a sweep on the same cleaner do not interleave.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.apps.inputmethod.libs.experiments.UrgentSignalsProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.AlwaysDeleteStrategy;
import unnamed.ClassLoaderUtils;
import unnamed.DeviceUtils;
import unnamed.FeatureFlags;
import unnamed.Logger;
import unnamed.UnusedDeleteStrategy;
import unnamed.VersionDeleteStrategy;

public final class TransientFileCleaner
{

    /**
     * Uses the application context, or the given context when getApplicationContext returns null,
     * and passes it through ClassLoaderUtils.getStorageContext. The resulting appContext supplies
     * both the files directory and the preferences file, so every path and key resolves against
     * the same storage.
     */
    public TransientFileCleaner(Context context)
    {
        this.context = context;
        Context applicationContext = context.getApplicationContext();
        appContext = ClassLoaderUtils.getStorageContext(applicationContext != null ? applicationContext : UrgentSignalsProcessor.checkNotNull(context));
    }

    /**
     * Requires a non-empty name with no path separator, so the file always sits directly in
     * getFilesDir. Any earlier metadata for the same name is overwritten; for "dict.bin" the key
     * is "file.dict.bin". Because the write uses apply, the in-memory preferences change at once
     * and the disk write happens asynchronously.
     */
    public final synchronized void setMetaData(String fileName, MetaData metadata)
    {
        boolean nonEmpty;
        if(fileName.length() > 0)
            nonEmpty = true;
        else
            nonEmpty = false;
        UrgentSignalsProcessor.checkArgument(nonEmpty);
        UrgentSignalsProcessor.checkArgument(fileName.indexOf(File.separatorChar) == -1);
        getPreferences().edit().putStringSet((new StringBuilder(5 + String.valueOf(fileName).length())).append("file.").append(fileName).toString(), metadata.toStringSet()).apply();
        return;
    }

    /**
     * Drops only the preference entry and leaves the file on disk, so later sweeps no longer visit
     * that file. Returns false when no entry exists for the name. Unlike setMetaData, an empty
     * name passes the checks here.
     */
    public final synchronized boolean removeMetaData(String fileName)
    {
        UrgentSignalsProcessor.checkArgument(fileName.indexOf(File.separatorChar) == -1);
        SharedPreferences preferences = getPreferences();
        String key = (new StringBuilder(5 + String.valueOf(fileName).length())).append("file.").append(fileName).toString();
        if(!preferences.contains(key))
            return false;
        preferences.edit().remove(key).apply();
        return true;
    }

    /**
     * Sweeps with the three built-in strategies; for each entry the first strategy that returns
     * true decides, and each removed entry is counted once.
     */
    public final synchronized int deleteTransientFiles()
    {
        DeleteStrategy strategies[] = new DeleteStrategy[3];
        strategies[0] = ALWAYS_DELETE;
        strategies[1] = UNUSED_DELETE;
        strategies[2] = VERSION_DELETE;
        return deleteFiles(strategies);
    }

    /**
     * Returns only the number of "file." entries removed in the second pass; keys cleared in the
     * first pass are not counted.
     */
    public final synchronized int deleteFiles(DeleteStrategy... strategies)
    {
        SharedPreferences preferences = getPreferences();
        // First pass: every key under "file.name." is removed and the file named by the text after
        // that prefix is deleted, without consulting any strategy.
        ArrayList nameKeys = new ArrayList();
        for(java.util.Iterator iterator = preferences.getAll().entrySet().iterator(); iterator.hasNext();)
        {
            String key = (String)((java.util.Map.Entry)iterator.next()).getKey();
            if(key.startsWith("file.name."))
                nameKeys.add(key);
        }

        removeEntries(preferences, "file.name.", nameKeys);
        // Because apply updates the in-memory map at once, the keys removed in the first pass no
        // longer appear in this second read.
        SharedPreferences reloadedPreferences = getPreferences();
        ArrayList removedKeys = new ArrayList();
        for(java.util.Iterator iterator = reloadedPreferences.getAll().entrySet().iterator(); iterator.hasNext();)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            // Other keys in the same preferences file are left alone.
            if(!key.startsWith("file."))
                continue;
            Object value = entry.getValue();
            // An Integer value is not a metadata set, so the entry is deleted without consulting
            // any strategy.
            if(value instanceof Integer)
            {
                removedKeys.add(key);
                continue;
            }
            // Any other value is read as a string set; fromStringSet skips elements that lack a
            // ':' separator.
            MetaData metadata = MetaData.fromStringSet((Set)value);
            // The loop breaks at the first strategy that returns true, so a key is added to
            // removedKeys at most once.
            for(int k = 0; k < strategies.length; k++)
            {
                DeleteStrategy strategy = strategies[k];
                // Strips the 5-character "file." prefix, so "file.dict.bin" gives "dict.bin".
                String fileName = key.substring(5);
                if(strategy.shouldDelete(appContext, fileName, metadata))
                {
                    removedKeys.add(key);
                    break;
                }
            }
        }

        // Deletes every chosen file and its key in one editor, applied once.
        removeEntries(reloadedPreferences, "file.", removedKeys);
        return removedKeys.size();
    }

    /**
     * Works on the default SharedPreferences instead of the transient-files store. It removes
     * every key starting with "cached_version_name_" and deletes the file in getFilesDir named by
     * the rest of each key. It runs only when FeatureFlags.instance.isEnabled(context) passes
     * checkArgument, and returns how many keys were removed.
     */
    public final synchronized int removeCachedVersionNames()
    {
        SharedPreferences preferences;
        ArrayList keys;
        UrgentSignalsProcessor.checkArgument(FeatureFlags.instance.isEnabled(context));
        UrgentSignalsProcessor.checkArgument(FeatureFlags.instance.isEnabled(context));
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        keys = new ArrayList();
        for(java.util.Iterator iterator = preferences.getAll().keySet().iterator(); iterator.hasNext();)
        {
            String key = (String)iterator.next();
            if(key.startsWith("cached_version_name_"))
                keys.add(key);
        }

        removeEntries(preferences, "cached_version_name_", keys);
        return keys.size();
    }

    /**
     * Does nothing for an empty collection. For each key it strips the prefix to get a file name,
     * deletes that file from getFilesDir and queues removal of the key. The key is removed
     * whatever File.delete returns, and one apply covers all keys. Each stripped name must contain
     * no path separator, as getFile requires.
     */
    private final void removeEntries(SharedPreferences preferences, String prefix, Collection<String> keys)
    {
        if(!keys.isEmpty())
        {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            String key;
            for(java.util.Iterator iterator = keys.iterator(); iterator.hasNext(); editor.remove(key))
            {
                key = (String)iterator.next();
                File file = getFile(key.substring(prefix.length()));
                file.delete();
            }

            editor.apply();
        }
    }

    /**
     * Not synchronized and touches no preferences. Because the name may contain no path separator,
     * the result is always a direct child of appContext's files directory.
     */
    public final File getFile(String fileName)
    {
        UrgentSignalsProcessor.checkArgument(fileName.indexOf(File.separatorChar) == -1);
        return new File(appContext.getFilesDir(), fileName);
    }

    /**
     * Returns null when no string set is stored for the name. The name is not validated here,
     * unlike in setMetaData and getFile.
     */
    public final synchronized MetaData getMetaData(String fileName)
    {
        Set set = getPreferences().getStringSet((new StringBuilder(5 + String.valueOf(fileName).length())).append("file.").append(fileName).toString(), null);
        return set != null ? MetaData.fromStringSet(set) : null;
    }

    public final synchronized String toString()
    {
        return getPreferences().toString();
    }

    /**
     * All metadata lives in a private preferences file named after the package plus
     * "_transient_files", so package "a.b" gives "a.b_transient_files".
     */
    private final SharedPreferences getPreferences()
    {
        return appContext.getSharedPreferences((new StringBuilder(18 + String.valueOf(appContext.getPackageName()).length())).append(appContext.getPackageName()).append("_transient_files").toString(), Context.MODE_PRIVATE);
    }

    /**
     * Joins version name and version code with an underscore, so name "2.1" and code 42 give
     * "2.1_42". Locale.US keeps the digits ASCII whatever the default locale is.
     */
    public static String getPackageVersionString(Context context)
    {
        Locale locale = Locale.US;
        Object formatArgs[] = new Object[2];
        formatArgs[0] = DeviceUtils.getVersionName(context);
        formatArgs[1] = Integer.valueOf(DeviceUtils.getVersionCode(context));
        return String.format(locale, "%s_%d", formatArgs);
    }

    /**
     * Combines SDK level and build time, so SDK 30 with Build.TIME 1000 gives "30_1000"; a new OS
     * build changes the string even at the same SDK level.
     */
    public static String getOsVersionString()
    {
        Locale locale = Locale.US;
        Object formatArgs[] = new Object[2];
        formatArgs[0] = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        formatArgs[1] = Long.valueOf(android.os.Build.TIME);
        return String.format(locale, "%d_%d", formatArgs);
    }

    /**
     * Default strategies, applied in this order by deleteTransientFiles.
     */
    public static final DeleteStrategy ALWAYS_DELETE = new AlwaysDeleteStrategy();
    public static final DeleteStrategy UNUSED_DELETE = new UnusedDeleteStrategy();
    public static final DeleteStrategy VERSION_DELETE = new VersionDeleteStrategy();
    /**
     * Backing context for the files directory and for the transient preferences file.
     */
    public final Context appContext;
    /**
     * The context as passed in, used only for the feature-flag check and the default preferences
     * in removeCachedVersionNames.
     */
    private Context context;


    /**
     * Decides for each recorded file whether a sweep removes it. It receives appContext, the bare
     * file name without "file." and the parsed metadata.
     */
    public static interface DeleteStrategy
    {
        public abstract boolean shouldDelete(Context context, String name, MetaData metadata);
    }


    /**
     * String key/value pairs attached to a file and persisted as a set of strings. Keys must be
     * non-empty and free of ':', so the first ':' in a stored string always ends the key.
     */
    public static class MetaData
    {

        /**
         * Stamps the current OS and package version strings under two fixed keys.
         */
        public static MetaData create(Context context)
        {
            MetaData metadata = new MetaData();
            metadata.put("metadata.os_version", TransientFileCleaner.getOsVersionString());
            metadata.put("metadata.package_version", TransientFileCleaner.getPackageVersionString(context));
            return metadata;
        }

        MetaData()
        {
        }

        /**
         * Requires a non-empty key without ':' and a non-null value. A later put with the same key
         * replaces the value, and the method returns this for chaining.
         */
        public final MetaData put(String key, String value)
        {
            UrgentSignalsProcessor.checkArgument(key.indexOf(':') == -1);
            UrgentSignalsProcessor.checkArgument(key.length() > 0);
            UrgentSignalsProcessor.checkNotNull(value);
            values.put(key, value);
            return this;
        }

        /**
         * Applies the same key checks as put and returns null for a key never stored.
         */
        public final String get(String key)
        {
            UrgentSignalsProcessor.checkArgument(key.indexOf(':') == -1);
            UrgentSignalsProcessor.checkArgument(key.length() > 0);
            return values.get(key);
        }

        public String toString()
        {
            return values.toString();
        }

        // Each entry is stored as "key:value".
        final Set<String> toStringSet()
        {
            // Only keys are restricted, so values may contain ':'; key "a" with value "b:c" gives
            // "a:b:c".
            Set<String> set = new HashSet<>();
            for(Map.Entry<String, String> entry : values.entrySet())
            {
                String key = entry.getKey();
                String value = entry.getValue();
                set.add((new StringBuilder(String.valueOf(key).length() + 1 + String.valueOf(value).length())).append(key).append(':').append(value).toString());
            }

            return set;
        }

        /**
         * Splits each element at its first ':', so "a:b:c" becomes key "a" with value "b:c". An
         * element with no ':' is logged and skipped, and one starting with ':' yields an empty
         * key, which fails put's non-empty check.
         */
        static MetaData fromStringSet(Set<String> set)
        {
            MetaData metadata = new MetaData();
            for(String entry : set)
            {
                int separatorIndex = entry.indexOf(':');
                if(separatorIndex == -1)
                {
                    Logger.warning("Invalid format (no delimiter): %s", new Object[] {
                        entry
                    });
                    continue;
                }
                metadata.put(entry.substring(0, separatorIndex), entry.substring(separatorIndex + 1));
            }

            return metadata;
        }

        private Map<String, String> values = new HashMap<>(4);
    }

}
