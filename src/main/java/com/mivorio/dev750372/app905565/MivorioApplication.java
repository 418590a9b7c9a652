/*
 * Stores the application context in a static field when the process's Application starts, so
 * static helpers can reach it; the field is null until onCreate runs.
 */
package com.mivorio.dev750372.app905565;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no context of its own.
 */
public class MivorioApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
