package unnamed;

import com.renteto.app.config.ConfigManager;

import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitFactory {
    /**
     * The base URL is read once, when the singleton Retrofit is first built.
     */
    public static Retrofit provideRetrofit(OkHttpClient okHttpClient, ConfigManager configManager) {
        // Retrofit's build throws if getBaseUrl is not a valid HTTP URL or its path lacks a
        // trailing slash.
        return Preconditions.checkNotNullFromProvides(new Retrofit.Builder()
                .baseUrl(configManager.getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build());
    }
}
