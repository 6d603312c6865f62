package com.renteto.app.data.task;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.compose.runtime.internal.StabilityInferred;

import com.renteto.app.utils.LogUtils;

import dagger.hilt.android.qualifiers.ApplicationContext;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Keeps pending task IDs in SharedPreferences and exposes them as a flow.
 */
@Singleton
@StabilityInferred(parameters = 0)
public
final class PendingTaskManager {
    private static final String TAG = "PendingTaskManager";
    private static final String PREFS_NAME = "pending_tasks_prefs";
    private static final String KEY_TASK_IDS = "pending_task_ids";
    public static final Companion Companion = new Companion();

    private final Context context;
    private final SharedPreferences prefs;
    private final MutableStateFlow<Set<String>> _tasksFlow;
    private final StateFlow<Set<String>> tasksFlow;

    @Inject
    public PendingTaskManager(@ApplicationContext Context context) {
        this.context = context;
        // Initial flow value is read from prefs here, so it matches what was saved by earlier
        // runs.
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this._tasksFlow = StateFlowKt.MutableStateFlow(getTasks());
        this.tasksFlow = FlowKt.asStateFlow(_tasksFlow);
    }

    /**
     * Flow of pending task IDs that updates when tasks are added or removed
     */
    @NonNull
    public StateFlow<Set<String>> getTasksFlow() {
        return tasksFlow;
    }

    /**
     * Add a pending task ID
     */
    public void addTask(@NonNull String taskId) {
        // Works on a copy of the stored set; adding an existing ID changes nothing but still
        // rewrites prefs and republishes.
        Set<String> tasks = new LinkedHashSet<>(getTasks());
        tasks.add(taskId);
        // Saved before publishing so a collector that calls getTasks() sees the same set it
        // received.
        saveTasks(tasks);
        _tasksFlow.setValue(tasks);
        LogUtils.INSTANCE.d(TAG, "Added task: " + taskId + ", total pending: " + tasks.size());
    }

    /**
     * Remove a pending task ID
     */
    public void removeTask(@NonNull String taskId) {
        Set<String> tasks = new LinkedHashSet<>(getTasks());
        // Unknown IDs are a no-op: no write, no flow update, no log.
        boolean removed = tasks.remove(taskId);
        if (removed) {
            saveTasks(tasks);
            _tasksFlow.setValue(tasks);
            LogUtils.INSTANCE.d(TAG, "Removed task: " + taskId + ", remaining: " + tasks.size());
        }
    }

    /**
     * Remove multiple task IDs
     */
    public void removeTasks(@NonNull Collection<String> taskIds) {
        // Empty input returns before any read or write.
        if (taskIds.isEmpty()) return;
        
        Set<String> tasks = new LinkedHashSet<>(getTasks());
        // Logged count is the requested size, which can exceed the number actually removed.
        boolean removed = tasks.removeAll(taskIds);
        if (removed) {
            saveTasks(tasks);
            _tasksFlow.setValue(tasks);
            LogUtils.INSTANCE.d(TAG, "Removed " + taskIds.size() + " tasks, remaining: " + tasks.size());
        }
    }

    /**
     * Get all pending task IDs
     */
    @NonNull
    public Set<String> getTasks() {
        // A missing key gives an empty set, never null from this default.
        Set<String> tasks = prefs.getStringSet(KEY_TASK_IDS, Collections.emptySet());
        // Return a copy; the set returned by SharedPreferences must not be modified
        return tasks != null ? new LinkedHashSet<>(tasks) : Collections.emptySet();
    }

    /**
     * Check if there are any pending tasks
     */
    public boolean hasTasks() {
        return !getTasks().isEmpty();
    }

    /**
     * Get count of pending tasks
     */
    public int getTaskCount() {
        return getTasks().size();
    }

    /**
     * Clear all pending tasks
     */
    public void clear() {
        prefs.edit().remove(KEY_TASK_IDS).apply();
        // The flow gets an immutable empty set here, while add and remove publish mutable copies.
        _tasksFlow.setValue(Collections.emptySet());
        LogUtils.INSTANCE.d(TAG, "Cleared all pending tasks");
    }

    /**
     * Save tasks to SharedPreferences (internal helper)
     */
    private void saveTasks(@NonNull Set<String> tasks) {
        // apply() updates in-memory prefs immediately, so the next getTasks() reflects this set.
        prefs.edit().putStringSet(KEY_TASK_IDS, tasks).apply();
    }

    /**
     * Debug helper to log all pending tasks
     */
    public void logStatus() {
        Set<String> tasks = getTasks();
        LogUtils.INSTANCE.d(TAG, "Current pending tasks (" + tasks.size() + "): " + tasks);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
