/*
 * Builds UserApiService from the given Retrofit, so its calls use that instance's base URL, client
 * and converters.
 */
package unnamed;

import com.renteto.app.data.api.UserApiService;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class UserApiServiceFactory {
    public static UserApiService provideUserApiService(Retrofit retrofit) {
        return Preconditions.checkNotNullFromProvides(retrofit.create(UserApiService.class));
    }
}
