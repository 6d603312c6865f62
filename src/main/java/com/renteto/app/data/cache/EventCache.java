/*
 * Keeps a JSON copy of a list of events in private SharedPreferences, together with the wall-clock
 * time it was last written. saveEvents sorts the events by start time, trims lists longer than 200
 * entries, serialises them with Gson and stores the JSON and the timestamp in one edit. getEvents
 * reads the JSON back and falls back to an empty list; if parsing throws, it also clears both
 * keys. hasCache, getCacheTimestamp and getCacheAge report on the stored state, and clear removes
 * both keys together.
 */
package com.renteto.app.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.runtime.internal.StabilityInferred;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renteto.app.data.models.Event;
import com.renteto.app.utils.LogUtils;

import dagger.hilt.android.qualifiers.ApplicationContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

/**
 * Local cache for events using SharedPreferences
 */
@Singleton
@StabilityInferred(parameters = 0)
public final class EventCache {
    private static final String KEY_CACHED_EVENTS = "cached_events";
    private static final String KEY_CACHE_TIMESTAMP = "cache_timestamp";
    /**
     * saveEvents trims longer lists to at most 40 past plus 160 upcoming events, which add up to
     * this limit.
     */
    private static final int MAX_CACHE_SIZE = 200;
    private static final String PREFS_NAME = "event_cache_prefs";
    private static final String TAG = "EventCache";
    public static final Companion Companion = new Companion();
    public static final int $stable = 8;
    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson;

    @Inject
    public EventCache(@ApplicationContext Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app, and this one preferences object
        // backs every method.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Clear cached events and the cache timestamp
     */
    public final void clear() {
        // Both keys are removed in one edit so the events and their timestamp never get out of
        // step; apply writes in the background and reports no result.
        prefs.edit().remove(KEY_CACHED_EVENTS).remove(KEY_CACHE_TIMESTAMP).apply();
        LogUtils.INSTANCE.d(TAG, "Cache cleared");
    }

    /**
     * Get the age of the cache in milliseconds
     * @return Cache age in milliseconds, or Long.MAX_VALUE if no cache exists
     */
    public final long getCacheAge() {
        long cacheTimestamp = getCacheTimestamp();
        // A missing key reads as 0 and yields Long.MAX_VALUE, so an absent cache compares as older
        // than any limit; a timestamp written 5000 ms ago gives 5000.
        return cacheTimestamp > 0L ? System.currentTimeMillis() - cacheTimestamp : Long.MAX_VALUE;
    }

    /**
     * Get cache timestamp
     */
    public final long getCacheTimestamp() {
        return prefs.getLong(KEY_CACHE_TIMESTAMP, 0L);
    }

    /**
     * Get all cached events
     */
    public final List<Event> getEvents() {
        List<Event> list;
        try {
            String json = prefs.getString(KEY_CACHED_EVENTS, null);
            // An empty string is treated the same as a missing key.
            if (json == null || json.length() == 0) {
                LogUtils.INSTANCE.d(TAG, "No cached events found");
                return CollectionsKt.emptyList();
            }
            // The TypeToken keeps the generic list type so Gson builds Event objects rather than
            // maps.
            Type type = new TypeToken<List<? extends Event>>() {}.getType();
            list = gson.fromJson(json, type);
            // Gson can return null, for example for a stored JSON null, so callers always get a
            // non-null list.
            if (list == null) {
                list = CollectionsKt.emptyList();
            }
            LogUtils.INSTANCE.d(TAG, "Loaded " + list.size() + " events from cache");
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "Failed to load cached events", e);
            // Unreadable data is removed so the next read does not fail the same way; hasCache
            // then returns false.
            clear();
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    /**
     * Check if we have any cached events
     */
    public final boolean hasCache() {
        // Checks only that the key exists, so an empty or corrupt value still counts even though
        // getEvents may return an empty list for it.
        return prefs.contains(KEY_CACHED_EVENTS);
    }

    /**
     * Save events to local cache
     */
    public final void saveEvents(List<Event> events) {
        try {
            // sortedWith returns a new list ordered by timeStart and leaves the caller's list
            // unchanged.
            Comparator<Event> byTimeStart = (first, second) ->
                    ComparisonsKt.compareValues(first.getTimeStart(), second.getTimeStart());
            List<Event> list = CollectionsKt.sortedWith(events, byTimeStart);
            if (list.size() > MAX_CACHE_SIZE) {
                LogUtils.INSTANCE.w(TAG, "Limiting cache to " + MAX_CACHE_SIZE + " events");
                // Start times are compared in epoch seconds here, while the timestamp key holds
                // milliseconds.
                long now = System.currentTimeMillis() / 1000;
                Collection<Event> upcoming = new ArrayList<>();
                Iterator<Event> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Event event = iterator.next();
                    if (event.getTimeStart() >= now) {
                        upcoming.add(event);
                    }
                }
                ArrayList<Event> past = new ArrayList<>();
                Iterator<Event> pastIterator = list.iterator();
                while (pastIterator.hasNext()) {
                    Event event = pastIterator.next();
                    if (event.getTimeStart() < now) {
                        past.add(event);
                    }
                }
                // Keep the first 160 upcoming events and the 40 most recent past events
                List<Event> keptUpcoming = CollectionsKt.take(upcoming, 160);
                // With 100 past and 200 upcoming events, the last 40 past (nearest to now, because
                // the list is sorted) and the first 160 upcoming are kept, 200 in total. With 190
                // past and 20 upcoming, only 60 remain, because unused slots are not refilled. The
                // merged list is sorted again.
                list = CollectionsKt.sortedWith(
                        CollectionsKt.plus(CollectionsKt.takeLast(past, 40), keptUpcoming), byTimeStart);
            }
            String json = gson.toJson(list);
            // The timestamp is the save time in milliseconds, not the time of any event.
            prefs.edit().putString(KEY_CACHED_EVENTS, json).putLong(KEY_CACHE_TIMESTAMP, System.currentTimeMillis()).apply();
            LogUtils.INSTANCE.d(TAG, "Saved " + list.size() + " events to cache");
        } catch (Exception e) {
            // Failures are only logged, and the stored cache is left as it was.
            LogUtils.INSTANCE.e(TAG, "Failed to save events to cache", e);
        }
    }

    /**
     * Has no members; the private constructor means the Companion field is its only instance.
     */
    public static final class Companion {

        private Companion() {
            super();
        }
    }
}
