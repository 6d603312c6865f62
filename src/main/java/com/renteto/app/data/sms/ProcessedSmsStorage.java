/*
 * Persists a set of processed SMS timestamps, as epoch milliseconds, in a private
 * SharedPreferences file so they survive process restarts. They are stored as a JSON array under
 * one key. loadTimestamps parses that array and drops entries older than 30 days from the current
 * clock. When anything was dropped, it writes the smaller set back through saveTimestamps.
 * saveTimestamps keeps only the 1000 largest values before serializing. Both methods catch every
 * exception and log it, so a failed read returns an empty set and a failed write changes nothing.
 * clearTimestamps deletes the key.
 */
package com.renteto.app.data.sms;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.compose.runtime.internal.StabilityInferred;

import com.google.gson.Gson;
import com.renteto.app.utils.LogUtils;

import dagger.hilt.android.qualifiers.ApplicationContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Persistent storage for processed SMS timestamps.
 * Stores timestamps in SharedPreferences to survive app restarts.
 */
@Singleton
@StabilityInferred(parameters = 0)
public
final class ProcessedSmsStorage {
    public static final Companion Companion = new Companion();
    private static final String PREFS_NAME = "processed_sms_prefs";
    private static final String KEY_PROCESSED_TIMESTAMPS = "processed_timestamps";
    /**
     * The cap is applied only in saveTimestamps, so a load can still return more than 1000
     * entries.
     */
    private static final int MAX_STORED_TIMESTAMPS = 1000; // Keep only the most recent 1000
    
    /**
     * Opened once in the constructor, and every method reads or writes the same single key in it.
     */
    public final SharedPreferences prefs;
    public final Gson gson;

    @Inject
    public ProcessedSmsStorage(@ApplicationContext Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.gson = new Gson();
    }

    /**
     * Load all processed timestamps from storage.
     */
    @NonNull
    public Set<Long> loadTimestamps() {
        try {
            // The null default separates a key that was never written from a stored value.
            String json = prefs.getString(KEY_PROCESSED_TIMESTAMPS, null);
            if (json == null || json.isEmpty()) {
                LogUtils.INSTANCE.d("ProcessedSmsStorage", "No processed timestamps found in storage");
                return Collections.emptySet();
            }
            
            // A null result from Gson is treated like an empty array. Duplicate values in the
            // array collapse in the LinkedHashSet, which keeps the order in which each value first
            // appeared.
            Long[] timestamps = gson.fromJson(json, Long[].class);
            Set<Long> timestampSet = new LinkedHashSet<>(Arrays.asList(timestamps == null ? new Long[0] : timestamps));
            LogUtils.INSTANCE.d("ProcessedSmsStorage", "Loaded " + timestampSet.size() + " processed timestamps from storage");
            
            // Drop timestamps older than 30 days
            long thirtyDaysAgo = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000L);
            // The cutoff is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms before now. The L suffixes
            // keep that product in long arithmetic, since it is larger than Integer.MAX_VALUE. A
            // timestamp exactly equal to the cutoff is dropped, because only strictly later values
            // pass the filter.
            Set<Long> validTimestamps = timestampSet.stream()
                    .filter(ts -> ts > thirtyDaysAgo)
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            
            // If any timestamps expired, save the cleaned set
            if (validTimestamps.size() < timestampSet.size()) {
                LogUtils.INSTANCE.d("ProcessedSmsStorage", "Cleaned " + (timestampSet.size() - validTimestamps.size()) + " expired timestamps");
                // Writing back only when something expired means a load with nothing stale does no
                // write.
                saveTimestamps(validTimestamps);
            }
            
            return validTimestamps;
        } catch (Exception e) {
            LogUtils.INSTANCE.e("ProcessedSmsStorage", "Error loading processed timestamps", e);
            // Both the failure path and the no-data path return an immutable empty set, so callers
            // must copy the result before adding to it.
            return Collections.emptySet();
        }
    }

    /**
     * Save processed timestamps to storage.
     * Automatically trims to keep only the most recent MAX_STORED_TIMESTAMPS.
     */
    public void saveTimestamps(@NonNull Set<Long> timestamps) {
        try {
            // If we have too many, keep only the most recent ones
            Set<Long> timestampsToSave = timestamps;
            // A set of exactly 1000 is saved unchanged. With 1003 entries, the sort is descending
            // and the 3 smallest values are dropped, so the saved order becomes newest-first
            // instead of the caller's order.
            if (timestamps.size() > MAX_STORED_TIMESTAMPS) {
                LogUtils.INSTANCE.d("ProcessedSmsStorage", "Trimming timestamps from " + timestamps.size() + " to " + MAX_STORED_TIMESTAMPS);
                // Sort descending (most recent first) and take top N
                java.util.List<Long> sorted = timestamps.stream()
                    .sorted((a, b) -> Long.compare(b, a))
                    .limit(MAX_STORED_TIMESTAMPS)
                    .collect(Collectors.toList());
                timestampsToSave = new LinkedHashSet<>(sorted);
            }
            
            // Written as a JSON array of numbers, which is the Long[] shape that loadTimestamps
            // parses.
            String json = gson.toJson(timestampsToSave.toArray(new Long[0]));
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later load in the same process sees the new value.
            prefs.edit().putString(KEY_PROCESSED_TIMESTAMPS, json).apply();
            LogUtils.INSTANCE.d("ProcessedSmsStorage", "Saved " + timestampsToSave.size() + " processed timestamps to storage");
        } catch (Exception e) {
            // On failure the previously stored array stays in place.
            LogUtils.INSTANCE.e("ProcessedSmsStorage", "Error saving processed timestamps", e);
        }
    }

    /**
     * Clear all stored timestamps.
     */
    public void clearTimestamps() {
        // Without the key, the next loadTimestamps takes the no-data branch and returns an empty
        // set.
        prefs.edit().remove(KEY_PROCESSED_TIMESTAMPS).apply();
        LogUtils.INSTANCE.d("ProcessedSmsStorage", "Cleared all processed timestamps from storage");
    }

    /**
     * Companion declares no members.
     */
    public static final class Companion {
        public Companion() {
        }
    }
}
