/*
 * Keeps the running Application in a static field set in onCreate; getInstance() returns null
 * before that runs.
 */
package com.mivorio.dev674155.app786963;

import android.app.Application;

/**
 * The application object, reachable from code that has no context of its own.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
