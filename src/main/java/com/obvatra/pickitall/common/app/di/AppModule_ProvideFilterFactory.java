/*
 * Builds a new Filters through AppModule.provideFilter on each get; the scoping wrapper in
 * DaggerApplicationComponent keeps the first one.
 */
package com.obvatra.pickitall.common.app.di;

import com.obvatra.pickitall.common.filter.Filters;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for AppModule.provideFilter; caches nothing, the component scopes it.
 */
public final class AppModule_ProvideFilterFactory implements Factory<Filters> {
    private final AppModule module;

    public AppModule_ProvideFilterFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<Filters> create(AppModule module) {
        return new AppModule_ProvideFilterFactory(module);
    }

    @Override
    public Filters get() {
        // A null from provideFilter becomes a NullPointerException carrying this message, never a
        // null binding.
        return Preconditions.checkNotNull(
                module.provideFilter(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
