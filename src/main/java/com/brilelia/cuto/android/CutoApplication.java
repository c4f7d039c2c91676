/*
 * Keeps a process-wide reference to the running application so that other classes can reach an
 * application Context. On startup it sets up logging, then analytics, then the database helper
 * singleton. The instance is stored in the constructor, before onCreate runs, so DBHelper's lazy
 * creation inside onCreate can already call Companion.getContext.
 */
package com.brilelia.cuto.android;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.brilelia.cuto.android.db.DBHelper;
import com.brilelia.cuto.android.utils.Analytics;
import com.brilelia.cuto.android.utils.LogFormatStrategy;

public final class CutoApplication extends MultiDexApplication {

    /**
     * Set once per process by the constructor and read only through Companion.
     */
    private static CutoApplication instance;

    public static final Companion Companion = new Companion();

    public CutoApplication() {
        Companion.setInstance(this);
    }

    private final void setupLogger() {
        // Logcat adapter: everything except debug-level messages
        Logger.addLogAdapter(new AndroidLogAdapter(LogFormatStrategy.Companion.newBuilder().build()) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Debug messages, such as DBHelper's Logger.d calls, are dropped; every other
                // priority still reaches logcat.
                return priority != Log.DEBUG;
            }
        });
        // Second adapter stays silent
        Logger.addLogAdapter(new DiskLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Returning false for every priority means nothing is written to disk.
                return false;
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so both adapters are in place before analytics and database setup start.
        setupLogger();
        Analytics.Companion.getInstance().setup();
        DBHelper.Companion.getInstance();
    }

    public static final class Companion {
        private Companion() {
        }

        private final CutoApplication getInstance() {
            return instance;
        }

        private final void setInstance(CutoApplication application) {
            instance = application;
        }

        public final Context getContext() {
            CutoApplication application = getInstance();
            // Throws a null-pointer exception if no CutoApplication has been constructed yet.
            if (application == null) {
                Intrinsics.throwNpe();
            }
            return application.getApplicationContext();
        }
    }
}
