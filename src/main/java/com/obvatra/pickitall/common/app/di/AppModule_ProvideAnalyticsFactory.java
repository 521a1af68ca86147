/*
 * Creates a new Analytics through AppModule.provideAnalytics on every get;
 * DaggerApplicationComponent wraps this factory so the app keeps the first one.
 */
package com.obvatra.pickitall.common.app.di;

import com.obvatra.pickitall.common.analytics.Analytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for AppModule.provideAnalytics; caches nothing, the component scopes it.
 */
public final class AppModule_ProvideAnalyticsFactory implements Factory<Analytics> {
    private final AppModule module;

    public AppModule_ProvideAnalyticsFactory(AppModule module) {
        // Checked only when Java assertions are enabled; otherwise a null module surfaces later,
        // at get.
        assert module != null;
        this.module = module;
    }

    public static Factory<Analytics> create(AppModule module) {
        return new AppModule_ProvideAnalyticsFactory(module);
    }

    @Override
    public Analytics get() {
        // Throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(
                module.provideAnalytics(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
