/*
 * Holds one logging client's settings and collaborators: the app's package name and version code,
 * a log source name, an account name, an event handler, a clock, an event queue and an uploader.
 * New LogEventBuilder instances receive this logger along with either a byte array or a
 * MessageProducer. Static methods that take the logger as an argument expose its private fields. A
 * static block builds an Api descriptor from a key and a client builder.
 */
package com.google.android.gms.clearcut;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;

import unnamed.Api;
import unnamed.ApiKey;
import unnamed.ApiOptions;
import unnamed.ClientBuilder;
import unnamed.Clock;
import unnamed.DefaultClock;
import unnamed.DefaultEventHandler;
import unnamed.DefaultUploader;
import unnamed.EventHandler;
import unnamed.LogEventBuilder;
import unnamed.LogEventQueue;
import unnamed.LoggerClient;
import unnamed.LoggerClientBuilder;
import unnamed.Uploader;

public final class ClearcutLogger {
    private int b = -1;
    private String a_5;
    private int a_6;
    private String b_2;
    private String c;
    private String d;
    private boolean a_7;
    private EventHandler a_8;
    private Clock a_10;
    private LogEventQueue a_11;
    private Uploader a_12;
    private static ApiKey a;
    private static ClientBuilder<LoggerClient, ApiOptions> a_3;
    @Deprecated
    public static final Api<ApiOptions> a_4;

    static {
        a = new ApiKey<>((byte) 0);
        a_3 = new LoggerClientBuilder();
        a_4 = new Api<>("ClearcutLogger.API", ClearcutLogger.a_3, ClearcutLogger.a);
    }

    /**
     * Fills in default handler, clock and uploader objects, and leaves the logging id null.
     */
    @Deprecated
    public ClearcutLogger(Context context, String logSourceName, String accountName) {
        this(context, logSourceName, accountName, null, new DefaultEventHandler(context), DefaultClock.INSTANCE, new DefaultUploader(context));
    }

    private ClearcutLogger(Context context, String logSourceName, String accountName, String loggingId, EventHandler eventHandler, Clock clock,
                           Uploader uploader) {
        // The version code is read once here and then kept for the life of the logger.
        this.a_5 = context.getPackageName();
        this.a_6 = a(context);
        // The field initializer already sets -1; the constructor sets it again.
        this.b = -1;
        this.b_2 = logSourceName;
        this.c = accountName;
        this.d = null;
        this.a_7 = false;
        this.a_8 = eventHandler;
        this.a_10 = clock;
        this.a_11 = new LogEventQueue();
        this.a_12 = uploader;
    }

    public final LogEventBuilder a(byte[] data) {
        return new LogEventBuilder(this, data);
    }

    public final LogEventBuilder a(MessageProducer producer) {
        return new LogEventBuilder(this, producer);
    }

    public static int[] a(ArrayList arrayList) {
        return null;
    }

    public static String[] a_3(ArrayList arrayList) {
        return null;
    }

    public static byte[][] a_4(ArrayList arrayList) {
        return null;
    }

    public static int a() {
        return 0;
    }

    /**
     * Looks up this app's own package, so the exception path is not expected. If it does happen,
     * it logs through Log.wtf and returns 0.
     */
    private static int a(Context context) {
        int versionCode;
        String packageName = context.getPackageName();
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException e) {
            Log.wtf("ClearcutLogger", "This can\'t happen.");
            versionCode = 0;
        }

        return versionCode;
    }

    /**
     * These static readers take the logger explicitly and return its private fields without
     * changing them.
     */
    public static int a(ClearcutLogger logger) {
        return logger.b;
    }

    public static Uploader a_5(ClearcutLogger logger) {
        return logger.a_12;
    }

    public static LogEventQueue a_6(ClearcutLogger logger) {
        return logger.a_11;
    }

    public static EventHandler a_7(ClearcutLogger logger) {
        return logger.a_8;
    }

    public static Clock a_8(ClearcutLogger logger) {
        return logger.a_10;
    }

    public static String a_10(ClearcutLogger logger) {
        return logger.b_2;
    }

    public static boolean a_11(ClearcutLogger logger) {
        return false;
    }

    public static int b(ClearcutLogger logger) {
        return logger.a_6;
    }

    public static String b_2(ClearcutLogger logger) {
        return logger.c;
    }

    public static String c(ClearcutLogger logger) {
        return logger.d;
    }

    public static String d(ClearcutLogger logger) {
        return logger.a_5;
    }

    /**
     * Supplies the event payload as bytes; a LogEventBuilder can take one in place of a byte
     * array.
     */
    public interface MessageProducer {
        byte[] a();
    }
}
