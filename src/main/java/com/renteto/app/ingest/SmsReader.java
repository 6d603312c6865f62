package com.renteto.app.ingest;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@StabilityInferred(parameters = 0)
public
final class SmsReader {
    public final Context context;

    @Inject
    public SmsReader(@ApplicationContext Context context) {
        // Holds only the application context, so this singleton does not retain an activity.
        this.context = context;
    }
}
