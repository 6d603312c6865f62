/*
 * Builds the NextaApiService implementation from the given Retrofit through retrofit.create, then
 * rejects a null result through Preconditions.
 */
package unnamed;

import com.renteto.app.data.api.NextaApiService;

import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class NextaApiServiceFactory {
    public static NextaApiService provideNextaApiService(Retrofit retrofit) {
        return Preconditions.checkNotNullFromProvides(retrofit.create(NextaApiService.class));
    }
}
