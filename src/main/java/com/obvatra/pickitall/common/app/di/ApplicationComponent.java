/*
 * Declares the app-wide services the graph exposes, built from AppModule and CatalogsModule; being
 * @Application-scoped, each accessor returns the same instance for the component's lifetime.
 */
package com.obvatra.pickitall.common.app.di;

import android.content.Context;

import com.obvatra.pickitall.common.analytics.Analytics;
import com.obvatra.pickitall.common.catalog.CatalogsManager;
import com.obvatra.pickitall.common.catalog.di.CatalogsModule;
import com.obvatra.pickitall.common.filter.Filters;
import com.obvatra.pickitall.common.preferences.Preferences;

import dagger.Component;

/**
 * Application-scoped graph; the screen components take their bindings from it.
 */
@Application
@Component(modules = {AppModule.class, CatalogsModule.class})
public interface ApplicationComponent {

    Context provideContext();

    Preferences providePreferences();

    Analytics provideAnalytics();

    // Built by CatalogsModule from the graph's context and Preferences bindings.
    CatalogsManager provideCatalogsManager();

    Filters provideFilter();
}
