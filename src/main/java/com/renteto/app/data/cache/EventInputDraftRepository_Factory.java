/*
 * Dagger factory for EventInputDraftRepository, which needs a DataStore and a UserPhoneProvider.
 * get takes one value from each provider, DataStore first, and passes both to newInstance. create
 * wraps the two providers for the generated component. The empty QualifierMetadata means
 * unqualified bindings are used for both dependencies.
 */
package com.renteto.app.data.cache;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import androidx.datastore.core.DataStore;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class EventInputDraftRepository_Factory implements Factory<EventInputDraftRepository> {
  private final Provider<DataStore> dataStoreProvider;

  private final Provider<UserPhoneProvider> userPhoneProvider;

  public EventInputDraftRepository_Factory(Provider<DataStore> dataStoreProvider,
      Provider<UserPhoneProvider> userPhoneProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.userPhoneProvider = userPhoneProvider;
  }

  @Override
  public EventInputDraftRepository get() {
    // Each call builds a new repository; sharing one instance depends on the component honouring
    // the Singleton scope.
    return newInstance(dataStoreProvider.get(), userPhoneProvider.get());
  }

  public static EventInputDraftRepository_Factory create(
      Provider<DataStore> dataStoreProvider,
      Provider<UserPhoneProvider> userPhoneProvider) {
    return new EventInputDraftRepository_Factory(dataStoreProvider, userPhoneProvider);
  }

  public static EventInputDraftRepository newInstance(DataStore dataStore,
      UserPhoneProvider userPhoneProvider) {
    return new EventInputDraftRepository(dataStore, userPhoneProvider);
  }
}
