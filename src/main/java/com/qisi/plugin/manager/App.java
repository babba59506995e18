package com.qisi.plugin.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application: holds the application context and a main-thread handler for code that has no
 * context of its own.
 */
public class App extends Application {

    private static Context context;
    /**
     * Bound to the main looper at class load, so posts run on the main thread whoever calls.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        // Null until Application.onCreate has run.
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }
}
