/*
 * Serves experiment flags from two SharedPreferences files: fetched values ("exp_config") and
 * device overrides ("exp_override"). Both are loaded at construction. Reads look up the override
 * map first and then the fetched map, and check the flag's value type before answering. persist
 * replaces the fetched set, and the setXOverride methods add to the overrides. Both write to disk
 * and then call the observers registered by resource entry name, outside the object lock.
 * register, refreshConfiguration and cancelRefreshConfiguration start or schedule
 * ExperimentIntentService through intents and an alarm.
 */
package com.google.android.apps.inputmethod.libs.experiments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Printer;

import com.google.android.apps.inputmethod.libs.framework.core.IExperimentConfiguration;
import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.IMetricsTimer;
import com.google.android.gms.phenotype.Configurations;
import com.google.android.gms.phenotype.Flag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.ConfigurationCommitter;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.MetricsFactory;

public class PhenotypeExperimentConfiguration implements IExperimentConfiguration,
        ConfigurationCommitter {
    private final Context context;
    private final Resources resources;
    private final String mendelPackageName;
    private final String[] logSources;
    /**
     * Supplies the timers that measure how long each file load or save takes.
     */
    private final IMetrics metrics = MetricsFactory.getMetrics();
    /** The fetched flags ("exp_config") and the ones set on this device ("exp_override"). */
    private Map<String, Flag> flags;
    /**
     * Written only under the object lock; setOverride saves the whole map on each change.
     */
    private final Map<String, Flag> overrides;
    /**
     * Keyed by resource entry name, so observers registered through different ids with the same
     * entry name share one list.
     */
    private final Map<String, List<FlagObserver>> observers = new HashMap<>();
    /**
     * Holds the first id seen for each name; onFlagChanged receives this id, not the id each
     * observer passed in.
     */
    private final Map<String, Integer> observedIds = new HashMap<>();

    /**
     * Both files are read from disk here, so construction does synchronous I/O.
     */
    public PhenotypeExperimentConfiguration(Context context, String mendelPackageName,
            String... logSources) {
        this.context = context;
        this.resources = context.getResources();
        this.mendelPackageName = mendelPackageName;
        this.logSources = logSources;
        this.flags = loadFlags("exp_config");
        this.overrides = loadFlags("exp_override");
    }
    /**
     * The delay from now until a scheduled fetch fires, counted on the elapsed-realtime clock.
     */
    private static long alarmDelayMillis = TimeUnit.SECONDS.toMillis(5);

    /**
     * Converts every stored preference into a Flag. A string stored under "__bytes__name" is
     * Base64-decoded into a byte flag named "name". Plain strings, booleans and longs map
     * directly, and floats are widened to double. Values of any other stored type are skipped.
     */
    public final Map<String, Flag> loadFlags(String name) {
        int timerType;
        switch (name) {
            case "exp_config":
                timerType = 96;
                break;
            case "exp_override":
                timerType = 97;
                break;
            default:
                Logger.warning(
                        "PhenotypeIme",
                        "Cannot find timer type for exp config file %s",
                        name);
                timerType = 98;
                break;
        }

        // Each known file has its own timer type; any other name falls back to a shared type and
        // logs a warning.
        IMetricsTimer timer = metrics.startTimer(timerType);
        Map<String, Flag> map = new HashMap<>();
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, 0);
        Map<String, ?> defaultsMap = sharedPreferences.getAll();
        for (String key : defaultsMap.keySet()) {
            Object value = defaultsMap.get(key);
            if (value instanceof String) {
                if (key.startsWith("__bytes__")) {
                    // It's not possible to save byte[] to SharedPreference as is.
                    // Designate the flag is of byte[] type and base64 it.
                    String newkey = key.substring(9);
                    try {
                        byte[] bytesValue = Base64.decode((String) value, Base64.DEFAULT);
                        map.put(newkey, new Flag(newkey, bytesValue));
                    } catch (IllegalArgumentException e) {
                        Logger.error(
                                "PhenotypeIme",
                                "Fail to base64-decode preference %s",
                                newkey);
                    }
                } else {
                    map.put(key, new Flag(key, (String) value));
                }
            } else if (value instanceof Boolean) {
                map.put(key, new Flag(key, (Boolean) value));
            } else if (value instanceof Long) {
                map.put(key, new Flag(key, (Long) value));
            } else if (value instanceof Float) {
                // Flag has no float type.
                map.put(key, new Flag(key, ((Float) value).doubleValue()));
            }
        }
        timer.stop();
        return map;
    }

    /**
     * Writes each flag by its value type: 1 long, 2 boolean, 3 double stored as float, 4 string, 5
     * bytes stored as Base64 under a "__bytes__" key. Other types are skipped. Existing keys not
     * in flagMap stay in the file. Returns the result of commit.
     */
    public final boolean saveFlags(String name, Map<String, Flag> flagMap) {
        int timerType;
        switch (name) {
            case "exp_config":
                timerType = 96;
                break;
            case "exp_override":
                timerType = 97;
                break;
            default:
                Logger.warning(
                        "PhenotypeIme",
                        "Cannot find timer type for exp config file %s",
                        name);
                timerType = 98;
                break;
        }

        IMetricsTimer timer = metrics.startTimer(timerType);
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(name, 0).edit();
        for (String key : flagMap.keySet()) {
            Flag flag = flagMap.get(key);
            int valueType = flag.flagValueType;
            switch (valueType) {
                case 1:
                    prefsEditor.putLong(key, flag.getLong());
                    break;
                case 2:
                    prefsEditor.putBoolean(key, flag.getBoolean());
                    break;
                case 3:
                    // The double is narrowed to float, so precision beyond float is lost when the
                    // flag is read back.
                    prefsEditor.putFloat(key, (float) flag.getDouble());
                    break;
                case 4:
                    prefsEditor.putString(key, flag.getString());
                    break;
                case 5:
                    // It's not possible to save byte[] to SharedPreference as is.
                    // Therefore, we need to base64 it and save as String.
                    // Byte array has to be stored with a new key due to how the flag is
                    // stored in the preferences. Append designated marker string to the key.
                    prefsEditor.putString(
                            "__bytes__".concat(key),
                            Base64.encodeToString(flag.getBytesValue(), Base64.DEFAULT));
                    break;
            }
        }
        // commit writes synchronously and reports success, which persist depends on before it
        // swaps the in-memory map.
        boolean hasUpdated = prefsEditor.commit();
        timer.stop();
        return hasUpdated;
    }

    @Override
    public synchronized void addObserver(int resourceId, FlagObserver flagObserver) {
        String name = resources.getResourceEntryName(resourceId);
        if (!observers.containsKey(name)) {
            observers.put(name, new ArrayList<FlagObserver>());
            observedIds.put(name, resourceId);
        }
        observers.get(name).add(flagObserver);
    }

    @Override
    public synchronized void removeObserver(int resourceId, FlagObserver flagObserver) {
        List<FlagObserver> list = observers.get(resources.getResourceEntryName(resourceId));
        if (list != null) {
            list.remove(flagObserver);
        }
    }

    /** Tells the observers of each named flag, e.g. after a new snapshot or an override. */
    private void notifyObservers(Iterable<String> names) {
        // Observers and their ids are copied under the lock, then called after it is released, so
        // callbacks run without this object's monitor held and may call back into it.
        List<FlagObserver> toldObservers = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        synchronized (this) {
            for (String name : names) {
                List<FlagObserver> list = observers.get(name);
                if (list != null) {
                    for (FlagObserver observer : list) {
                        toldObservers.add(observer);
                        ids.add(observedIds.get(name));
                    }
                }
            }
        }
        for (int i = 0; i < toldObservers.size(); i++) {
            toldObservers.get(i).onFlagChanged(ids.get(i));
        }
    }

    /** Keeps the snapshot's flags in place of the ones fetched before. */
    @Override
    public boolean persist(Configurations configurations) {
        Map<String, Flag> fetched = new HashMap<>();
        for (Flag flag : configurations.flags) {
            fetched.put(flag.name, flag);
        }
        // The names from both the old set and the new set are notified, so a flag that was removed
        // also reaches its observers.
        List<String> changed = new ArrayList<>(flags.keySet());
        changed.addAll(fetched.keySet());
        // The file is cleared first, because saveFlags only adds keys and would otherwise leave
        // flags that are no longer fetched.
        context.getSharedPreferences("exp_config", 0).edit().clear().commit();
        if (!saveFlags("exp_config", fetched)) {
            return false;
        }
        synchronized (this) {
            flags = fetched;
        }
        notifyObservers(changed);
        return true;
    }

    @Override
    public void clearOverrides() {
        List<String> changed;
        synchronized (this) {
            changed = new ArrayList<>(overrides.keySet());
            overrides.clear();
        }
        context.getSharedPreferences("exp_override", 0).edit().clear().commit();
        notifyObservers(changed);
    }

    /** The flag of that name and type: an override first, else the fetched one; or null. */
    private synchronized Flag getFlag(String name, int flagType) {
        // An override of the wrong type still shadows the fetched flag and gives null, so the
        // caller falls back to its default.
        Flag flag = overrides.containsKey(name) ? overrides.get(name) : flags.get(name);
        return flag != null && flag.flagValueType == flagType ? flag : null;
    }

    /**
     * Saving inside the lock keeps the file in step with the map while other threads read or
     * change it.
     */
    private void setOverride(Flag flag) {
        synchronized (this) {
            overrides.put(flag.name, flag);
            saveFlags("exp_override", overrides);
        }
        notifyObservers(Collections.singletonList(flag.name));
    }

    /**
     * Translates a resource id to its entry name, the same key used for fetched and override
     * flags.
     */
    private final Flag getFlag(int flagId, int flagType) {
        return getFlag(resources.getResourceEntryName(flagId), flagType);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        Flag flag = getFlag(key, 2);
        return flag != null ? flag.getBoolean() : defaultValue;
    }

    @Override
    public boolean getBoolean(int resourceId, boolean defaultValue) {
        Flag flag = getFlag(resourceId, 2);
        if (flag != null) {
            return flag.getBoolean();
        }

        return resources.getBoolean(resourceId);
    }

    @Override
    public String getString(String key, String defaultValue) {
        Flag flag = getFlag(key, 4);
        return flag != null ? flag.getString() : defaultValue;
    }

    @Override
    public String getString(int resourceId, String defaultValue) {
        Flag flag = getFlag(resourceId, 4);
        if (flag != null) {
            return flag.getString();
        }

        return resources.getString(resourceId);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        Flag flag = getFlag(key, 1);
        return flag != null ? flag.getLong() : defaultValue;
    }

    @Override
    public long getLong(int resourceId, long defaultValue) {
        Flag flag = getFlag(resourceId, 1);
        if (flag != null) {
            return flag.getLong();
        }

        // The int resource is widened to long.
        return resources.getInteger(resourceId);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        Flag flag = getFlag(key, 3);
        return flag != null ? (float) flag.getDouble() : defaultValue;
    }

    @Override
    public float getFloat(int resourceId, float defaultValue) {
        Flag flag = getFlag(resourceId, 3);
        if (flag != null) {
            return (float) flag.getDouble();
        }

        // The fallback reads a string resource and parses it; a non-numeric value throws
        // NumberFormatException.
        return Float.parseFloat(resources.getString(resourceId));
    }

    @Override
    public byte[] getBytesValue(String key, byte[] defaultValue) {
        Flag flag = getFlag(key, 5);
        return flag != null ? flag.getBytesValue() : defaultValue;
    }

    @Override
    public void setBooleanOverride(String key, boolean value) {
        setOverride(new Flag(key, value));
    }

    @Override
    public void setBooleanOverride(int resId, boolean value) {
        setBooleanOverride(resources.getResourceEntryName(resId), value);
    }

    @Override
    public void setStringOverride(String key, String value) {
        setOverride(new Flag(key, value));
    }

    @Override
    public void setStringOverride(int resId, String value) {
        setStringOverride(resources.getResourceEntryName(resId), value);
    }

    @Override
    public void setLongOverride(String key, long value) {
        setOverride(new Flag(key, value));
    }

    @Override
    public void setLongOverride(int resId, long value) {
        String name = resources.getResourceEntryName(resId);
        setLongOverride(name, value);
    }

    @Override
    public void setFloatOverride(String key, float f2) {
        setOverride(new Flag(key, f2));
    }

    @Override
    public void setFloatOverride(int resId, float f2) {
        setFloatOverride(resources.getResourceEntryName(resId), f2);
    }

    @Override
    public void setBytesValueOverride(String key, byte[] value) {
        setOverride(new Flag(key, value));
    }

    @Override
    public void register() {
        int version = DeviceUtils.getVersionCode(context);
        Intent intent = new Intent(context, ExperimentIntentService.class);
        intent.setAction("register");
        intent.putExtra("mendel_package_name", mendelPackageName);
        intent.putExtra("log_sources", logSources);
        intent.putExtra("application_version", version);
        intent.putExtra("application_properties", (byte[]) null);
        context.startService(intent);
    }

    /**
     * A forced call starts the fetch service at once. Otherwise an alarm fires the fetch 5 seconds
     * later, but only if the interval has passed or the last fetch reported a configuration as
     * available.
     */
    @Override
    public void refreshConfiguration(boolean isForceFetch) {
        // Checks for the previous FETCH_PHENOTYPE_VALUES request result.
        SharedPreferences sharedPrefs =
                context.getSharedPreferences("phenotype_prefs", Context.MODE_PRIVATE);
        // Defaults to true when no fetch has recorded a result yet, so the first refresh schedules
        // a fetch.
        boolean configurationAvailable = sharedPrefs.getBoolean("configuration_available", true);
        // Fetches the timestamp of the last update
        long lastUpdateTimestamp = sharedPrefs.getLong("phenotype_last_update_timestamp", 0);
        long currentTimestamp = System.currentTimeMillis();
        long intervalMillis = currentTimestamp - lastUpdateTimestamp;

        Resources resources = context.getResources();
        long updateIntervalInMinutes = resources.getInteger(
                R.integer.phenotype_fetch_phenotypes_update_interval_mins_v3);
        long updateIntervalInSecond = TimeUnit.MILLISECONDS.toMinutes(intervalMillis);
        // Whole minutes since the last update are compared with the configured interval: with a
        // 60-minute interval, 120 elapsed minutes pass, and exactly 60 do not.
        boolean isReadyToUpdate = (updateIntervalInSecond > updateIntervalInMinutes);

        // Construct the FETCH_PHENOTYPE_VALUES intent
        Intent fetchIntent = ExperimentIntentService.createFetchIntent(context, mendelPackageName);

        // A forced fetch starts at once; otherwise the fetch intent is queued.
        if (isForceFetch) {
            context.startService(fetchIntent);
        } else if (isReadyToUpdate || configurationAvailable) {
            // ELAPSED_REALTIME alarms don't wake the device; the fetch runs at the next wake after
            // the trigger time.
            int type = AlarmManager.ELAPSED_REALTIME;
            long triggerAtMillis = SystemClock.elapsedRealtime() + alarmDelayMillis;

            PendingIntent pendingIntent = ExperimentIntentService.createPendingIntent(context, fetchIntent);
            AlarmManager alarmManager =
                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(type, triggerAtMillis, pendingIntent);
        }
    }

    @Override
    public void cancelRefreshConfiguration() {
        // Rebuilds the same fetch intent and pending intent as refreshConfiguration, so that
        // cancel matches the alarm it set.
        Intent fetchIntent = ExperimentIntentService.createFetchIntent(context, mendelPackageName);
        PendingIntent pendingIntent = ExperimentIntentService.createPendingIntent(context, fetchIntent);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void dump(Printer printer) {
        printer.println("\nExperiment Configuration :");
        Map<String, Flag> flagMap = new HashMap<>();
        synchronized (this) {
            flagMap.putAll(flags);
            flagMap.putAll(overrides);
        }
        for (Flag flag : flagMap.values()) {
            printer.println(flag.toString());
        }
    }
}
