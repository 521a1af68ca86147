/*
 * Dagger module that hands the graph its context and creates Preferences, Analytics and Filters;
 * under the @Application scope each provide method runs at most once per component.
 */
package com.obvatra.pickitall.common.app.di;

import android.content.Context;

import com.obvatra.pickitall.common.analytics.Analytics;
import com.obvatra.pickitall.common.filter.Filters;
import com.obvatra.pickitall.common.preferences.Preferences;

import dagger.Module;
import dagger.Provides;

/**
 * Supplies the application context and the app-wide services to the dependency graph.
 */
@Module
public class AppModule {

    private final Context mContext;

    public AppModule(Context context) {
        mContext = context;
    }

    @Provides @Application
    public Context provideContext() {
        return mContext;
    }

    /**
     * The context comes from the graph, that is from provideContext, rather than straight from
     * mContext.
     */
    @Provides @Application
    public Preferences providePreferences(Context context) {
        return new Preferences(context);
    }

    @Provides @Application
    public Analytics provideAnalytics() {
        return new Analytics();
    }

    @Provides @Application
    public Filters provideFilter() {
        return new Filters();
    }
}
