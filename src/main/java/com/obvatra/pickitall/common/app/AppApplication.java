/*
 * Builds the app's Dagger component in onCreate and keeps it in a static field, so every screen
 * can reach the app-wide services through getComponent.
 */
package com.obvatra.pickitall.common.app;

import com.obvatra.pickitall.common.app.di.AppModule;
import com.obvatra.pickitall.common.app.di.ApplicationComponent;
import com.obvatra.pickitall.common.app.di.DaggerApplicationComponent;

/**
 * Builds the application's dependency graph once, when the process starts.
 */
public class AppApplication extends android.app.Application {

    private static ApplicationComponent sComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        sComponent = DaggerApplicationComponent.builder()
                .appModule(new AppModule(this))
                .build();
    }

    /**
     * Returns null until onCreate has run; Android runs Application.onCreate before any activity
     * is created.
     */
    public static ApplicationComponent getComponent() {
        return sComponent;
    }
}
