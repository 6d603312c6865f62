/*
 * Builds an OkHttp HttpLoggingInterceptor at BODY level, so headers and bodies of each request and
 * response are logged, then rejects a null result.
 */
package unnamed;

import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorFactory {
    public static HttpLoggingInterceptor provideLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return Preconditions.checkNotNullFromProvides(interceptor);
    }
}
