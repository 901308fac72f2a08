package com.mivorio.dev825100.app981666;

import android.app.Application;

/**
 * The app's Application; gives code without a Context of its own the running instance.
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
