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

/**
 * Tracks files in the app files directory through one shared-preferences file; each tracked file
 * has a key "file." plus its name, whose value is its metadata as a string set.
 */
public final class TransientFileCleaner
{

    /**
     * Prefers the application context so the stored context outlives the caller; the given context
     * is used only when there is no application context.
     */
    public TransientFileCleaner(Context context)
    {
        this.context = context;
        Context context1 = context.getApplicationContext();
        appContext = ClassLoaderUtils.getStorageContext(context1 != null ? context1 : UrgentSignalsProcessor.checkNotNull(context));
    }

    /**
     * The name must be non-empty and contain no path separator, so the key always points at a
     * single file directly inside the files directory; saving again replaces the old metadata.
     */
    public final synchronized void setMetaData(String s, MetaData metadata)
    {
        boolean flag;
        if(s.length() > 0)
            flag = true;
        else
            flag = false;
        UrgentSignalsProcessor.checkArgument(flag);
        UrgentSignalsProcessor.checkArgument(s.indexOf(File.separatorChar) == -1);
        // The key is "file." plus the name: "dict.bin" becomes "file.dict.bin". The StringBuilder
        // capacity 5 is the length of "file.".
        getPreferences().edit().putStringSet((new StringBuilder(5 + String.valueOf(s).length())).append("file.").append(s).toString(), metadata.toStringSet()).apply();
        return;
    }

    /**
     * Returns false, and writes nothing, when no entry exists for the name. Only the preference
     * entry goes; the file itself is left on disk.
     */
    public final synchronized boolean removeMetaData(String s)
    {
        UrgentSignalsProcessor.checkArgument(s.indexOf(File.separatorChar) == -1);
        SharedPreferences sharedpreferences = getPreferences();
        String s1 = (new StringBuilder(5 + String.valueOf(s).length())).append("file.").append(s).toString();
        if(!sharedpreferences.contains(s1))
            return false;
        sharedpreferences.edit().remove(s1).apply();
        return true;
    }

    /**
     * Strategies run in this order and the first match wins, so each entry is counted at most
     * once.
     */
    public final synchronized int deleteTransientFiles()
    {
        int i;
        DeleteStrategy adeletestrategy[] = new DeleteStrategy[3];
        adeletestrategy[0] = ALWAYS_DELETE;
        adeletestrategy[1] = UNUSED_DELETE;
        adeletestrategy[2] = VERSION_DELETE;
        i = deleteFiles(adeletestrategy);
        return i;
    }

    /**
     * Returns how many "file." entries were dropped in the second pass, and deletes their files as
     * well. Entries under "file.name." are always dropped first, whatever the strategies are, and
     * are not part of that count.
     */
    public final synchronized int deleteFiles(DeleteStrategy... adeletestrategy)
    {
        SharedPreferences sharedpreferences = getPreferences();
        ArrayList arraylist3 = new ArrayList();
        for(java.util.Iterator iterator = sharedpreferences.getAll().entrySet().iterator(); iterator.hasNext();)
        {
            String s2 = (String)((java.util.Map.Entry)iterator.next()).getKey();
            if(s2.startsWith("file.name."))
                arraylist3.add(s2);
        }

        // This runs before the second scan, and the preferences are read again afterwards, so
        // entries removed here are not tested twice. A "file.name.x" key maps to a file named "x".
        removeEntries(sharedpreferences, "file.name.", arraylist3);
        SharedPreferences sharedpreferences1 = getPreferences();
        ArrayList arraylist = new ArrayList();
        for(java.util.Iterator iterator1 = sharedpreferences1.getAll().entrySet().iterator(); iterator1.hasNext();)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator1.next();
            String s = (String)entry.getKey();
            if(!s.startsWith("file."))
                continue;
            Object obj = entry.getValue();
            // An Integer value cannot be read as metadata, so such an entry is always removed
            // without asking the strategies.
            if(obj instanceof Integer)
            {
                arraylist.add(s);
                continue;
            }
            MetaData metadata = MetaData.fromStringSet((Set)obj);
            for(int k = 0; k < adeletestrategy.length; k++)
            {
                DeleteStrategy deletestrategy = adeletestrategy[k];
                Context context1 = appContext;
                // Strategies see the bare file name, with the five-character "file." prefix
                // removed.
                String s1 = s.substring(5);
                if(deletestrategy.shouldDelete(context1, s1, metadata))
                {
                    arraylist.add(s);
                    break;
                }
            }
        }

        // Entries no strategy matched are kept. With no strategies passed, only the Integer-valued
        // entries are removed.
        removeEntries(sharedpreferences1, "file.", arraylist);
        int j = arraylist.size();
        return j;
    }

    /**
     * Needs the feature flag to be on, or checkArgument throws. This works on the default
     * preferences, not the transient-files ones. It deletes any file whose name follows the
     * "cached_version_name_" prefix, and returns how many keys were removed.
     */
    public final synchronized int removeCachedVersionNames()
    {
        SharedPreferences sharedpreferences;
        ArrayList arraylist;
        UrgentSignalsProcessor.checkArgument(FeatureFlags.instance.isEnabled(context));
        UrgentSignalsProcessor.checkArgument(FeatureFlags.instance.isEnabled(context));
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        arraylist = new ArrayList();
        for(java.util.Iterator iterator = sharedpreferences.getAll().keySet().iterator(); iterator.hasNext();)
        {
            String s = (String)iterator.next();
            if(s.startsWith("cached_version_name_"))
                arraylist.add(s);
        }

        removeEntries(sharedpreferences, "cached_version_name_", arraylist);
        return arraylist.size();
    }

    /**
     * Deletes, for each key, the file named by the key minus the prefix, then removes the keys in
     * one batched apply. A file that fails to delete does not stop its key from being removed. An
     * empty collection writes nothing.
     */
    private final void removeEntries(SharedPreferences sharedpreferences, String s, Collection<String> collection)
    {
        // Log arguments are still built here, but nothing is logged.
        (new Object[1])[0] = Integer.valueOf(collection.size());
        if(!collection.isEmpty())
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            android.content.SharedPreferences.Editor editor1;
            String s1;
            for(java.util.Iterator iterator = collection.iterator(); iterator.hasNext(); editor1.remove(s1))
            {
                s1 = (String)iterator.next();
                editor1 = editor;
                File file = getFile(s1.substring(s.length()));
                (new Object[1])[0] = file;
                file.delete();
            }

            editor.apply();
        }
    }

    /**
     * Rejects names with a path separator, so the result always stays directly inside the app
     * files directory.
     */
    public final File getFile(String s)
    {
        UrgentSignalsProcessor.checkArgument(s.indexOf(File.separatorChar) == -1);
        return new File(appContext.getFilesDir(), s);
    }

    /**
     * Returns null when the name has no entry.
     */
    public final synchronized MetaData getMetaData(String s)
    {
        Set set = getPreferences().getStringSet((new StringBuilder(5 + String.valueOf(s).length())).append("file.").append(s).toString(), null);
        return set != null ? MetaData.fromStringSet(set) : null;
    }

    public final synchronized String toString()
    {
        return getPreferences().toString();
    }

    private final SharedPreferences getPreferences()
    {
        // The preferences file is named after the package plus "_transient_files"; 18 is the
        // length of that suffix.
        return appContext.getSharedPreferences((new StringBuilder(18 + String.valueOf(appContext.getPackageName()).length())).append(appContext.getPackageName()).append("_transient_files").toString(), 0);
    }

    /**
     * Version name and code joined by "_", for example "1.2_345". Locale.US keeps the digits ASCII
     * on every device locale.
     */
    public static String getPackageVersionString(Context context1)
    {
        Locale locale = Locale.US;
        Object aobj[] = new Object[2];
        aobj[0] = DeviceUtils.getVersionName(context1);
        aobj[1] = Integer.valueOf(DeviceUtils.getVersionCode(context1));
        return String.format(locale, "%s_%d", aobj);
    }

    /**
     * SDK level and build time joined by "_". Because the build time is included, a new OS build
     * with the same SDK level still gives a different string.
     */
    public static String getOsVersionString()
    {
        Locale locale = Locale.US;
        Object aobj[] = new Object[2];
        aobj[0] = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        aobj[1] = Long.valueOf(android.os.Build.TIME);
        return String.format(locale, "%d_%d", aobj);
    }

    public static final DeleteStrategy ALWAYS_DELETE = new AlwaysDeleteStrategy();
    public static final DeleteStrategy UNUSED_DELETE = new UnusedDeleteStrategy();
    public static final DeleteStrategy VERSION_DELETE = new VersionDeleteStrategy();
    public final Context appContext;
    private Context context;


    /**
     * Decides if a tracked file should be deleted, given its bare name and stored metadata.
     */
    public static interface DeleteStrategy
    {
        public abstract boolean shouldDelete(Context context, String s, MetaData metadata);
    }


    /**
     * String key-value pairs. Keys must be non-empty and contain no ':', because ':' separates key
     * from value when stored.
     */
    public static class MetaData
    {

        /**
         * Stamps the current OS and package versions, so they can be compared against a later
         * build.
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

        public final MetaData put(String s, String s1)
        {
            UrgentSignalsProcessor.checkArgument(s.indexOf(':') == -1);
            UrgentSignalsProcessor.checkArgument(s.length() > 0);
            UrgentSignalsProcessor.checkNotNull(s1);
            values.put(s, s1);
            return this;
        }

        public final String get(String s)
        {
            UrgentSignalsProcessor.checkArgument(s.indexOf(':') == -1);
            UrgentSignalsProcessor.checkArgument(s.length() > 0);
            return values.get(s);
        }

        public String toString()
        {
            return values.toString();
        }

        // Each entry is stored as "key:value".
        final Set<String> toStringSet()
        {
            Set<String> set = new HashSet<>();
            for(Map.Entry<String, String> entry : values.entrySet())
            {
                String s = entry.getKey();
                String s1 = entry.getValue();
                set.add((new StringBuilder(String.valueOf(s).length() + 1 + String.valueOf(s1).length())).append(s).append(':').append(s1).toString());
            }

            return set;
        }

        static MetaData fromStringSet(Set<String> set)
        {
            MetaData metadata = new MetaData();
            for(String s : set)
            {
                // Splits at the first ':', so a value may contain ':' while a key may not. "a:b:c"
                // becomes key "a" and value "b:c".
                int i = s.indexOf(':');
                if(i == -1)
                {
                    Logger.warning("Invalid format (no delimiter): %s", new Object[] {
                        s
                    });
                    continue;
                }
                // An entry with an empty key, such as ":x", fails the key check in put and throws.
                metadata.put(s.substring(0, i), s.substring(i + 1));
            }

            return metadata;
        }

        private Map<String, String> values = new HashMap<>(4);
    }

}
