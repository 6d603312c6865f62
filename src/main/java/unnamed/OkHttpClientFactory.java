/*
 * Builds an OkHttpClient that passes every request through the given logging interceptor and
 * limits connecting, reading and writing to 30 seconds each; a phase that exceeds its limit fails
 * the call with a timeout.
 */
package unnamed;

import com.renteto.app.config.ConfigManager;

import dagger.internal.Preconditions;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpClientFactory {
    public static OkHttpClient provideOkHttpClient(HttpLoggingInterceptor loggingInterceptor, ConfigManager configManager) {
        return Preconditions.checkNotNullFromProvides(new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build());
    }
}
