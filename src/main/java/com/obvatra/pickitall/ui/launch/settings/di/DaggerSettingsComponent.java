/*
 * Builds the settings component from an ApplicationComponent and fills SettingsFragment's injected
 * Preferences field. builder() returns a Builder that must be given applicationComponent before
 * build(). build() runs initialize, which wraps the application component in a Preferences
 * provider and hands that provider to the fragment's members injector. inject then delegates to
 * that injector.
 */
package com.obvatra.pickitall.ui.launch.settings.di;

import com.obvatra.pickitall.common.app.di.ApplicationComponent;
import com.obvatra.pickitall.common.preferences.Preferences;
import com.obvatra.pickitall.ui.launch.settings.SettingsFragment;
import com.obvatra.pickitall.ui.launch.settings.SettingsFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerSettingsComponent implements SettingsComponent {
  private Provider<Preferences> providePreferencesProvider;

  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;

  private DaggerSettingsComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The provider does not cache: each get asks the application component again and throws if it
    // returns null.
    this.providePreferencesProvider =
        new Factory<Preferences>() {
          private final ApplicationComponent applicationComponent =
              builder.applicationComponent;

          @Override
          public Preferences get() {
            return Preconditions.checkNotNull(
                applicationComponent.providePreferences(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.settingsFragmentMembersInjector =
        SettingsFragment_MembersInjector.create(providePreferencesProvider);
  }

  @Override
  public void inject(SettingsFragment fragment) {
    settingsFragmentMembersInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {}

    public SettingsComponent build() {
      // The setter already rejects null, so this only catches the case where the setter was never
      // called.
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSettingsComponent(this);
    }

    @Deprecated
    public Builder settingsModule(SettingsModule settingsModule) {
      Preconditions.checkNotNull(settingsModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
