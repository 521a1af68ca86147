/*
 * Builds Preferences through AppModule.providePreferences, fetching the context from its provider
 * at each get rather than at construction, so the context binding is resolved only when
 * Preferences is first needed.
 */
package com.obvatra.pickitall.common.app.di;

import android.content.Context;

import com.obvatra.pickitall.common.preferences.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for AppModule.providePreferences; caches nothing, the component scopes it.
 */
public final class AppModule_ProvidePreferencesFactory implements Factory<Preferences> {
    private final AppModule module;

    /**
     * In the component this is the scoped context provider, so every Preferences built here gets
     * the same context.
     */
    private final Provider<Context> contextProvider;

    public AppModule_ProvidePreferencesFactory(AppModule module, Provider<Context> contextProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static Factory<Preferences> create(AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvidePreferencesFactory(module, contextProvider);
    }

    @Override
    public Preferences get() {
        // The context is fetched first; a null Preferences then throws NullPointerException.
        return Preconditions.checkNotNull(
                module.providePreferences(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
