package com.utility.app.lock;

import android.app.Application;

/**
 * The app's Application; code without a context of its own, such as the notification store,
 * reaches the running instance through getApplication().
 */
public class MyApplication extends Application {

    private static MyApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static MyApplication getApplication() {
        return application;
    }
}
