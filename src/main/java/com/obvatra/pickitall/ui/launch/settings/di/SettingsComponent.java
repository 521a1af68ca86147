/*
 * Dagger component for the settings screen, scoped with Screen and built on ApplicationComponent
 * plus SettingsModule; its single method injects a SettingsFragment.
 */
package com.obvatra.pickitall.ui.launch.settings.di;

import com.obvatra.pickitall.common.app.di.ApplicationComponent;
import com.obvatra.pickitall.common.app.di.Screen;
import com.obvatra.pickitall.ui.launch.settings.SettingsFragment;

import dagger.Component;

@Screen
@Component(
    modules = {
        SettingsModule.class
    },
    dependencies = {
        ApplicationComponent.class
    }
)
public interface SettingsComponent {

    void inject(SettingsFragment fragment);

}
