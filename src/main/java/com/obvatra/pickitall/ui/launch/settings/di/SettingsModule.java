/*
 * Empty Dagger module listed by SettingsComponent; it adds no bindings.
 */
package com.obvatra.pickitall.ui.launch.settings.di;

import dagger.Module;

@Module
public class SettingsModule {
}
