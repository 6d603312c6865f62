/*
 * Provides an in-memory SMS inbox as a ContentProvider registered under the "sms" authority, so
 * reads of Telephony.Sms.Inbox.CONTENT_URI land in one SQLite table of address, body and date. The
 * companion installs it and exposes the app's SMS settings, batch processor and pending tasks,
 * while onMain and waitFor let tests wait on the main looper and on background network threads
 * together.
 */
package com.renteto.app.sms

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.Telephony
import com.renteto.app.data.settings.AiHelperSettingsRepository
import com.renteto.app.data.sms.SmsBatchProcessor
import com.renteto.app.data.task.PendingTaskManager
import com.renteto.app.testing.AppGraph
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The device's SMS inbox for tests: a provider under the "sms" authority, rows (address, body, date ms). */
class SmsInbox : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // create(null) opens an in-memory database, so each new provider instance starts empty.
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE inbox (address TEXT, body TEXT, date INTEGER)")
        return true
    }

    /**
     * The URI is ignored, so any path under the authority reads the same table; selection and sort
     * order are passed through.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        db.query("inbox", projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        db.insert("inbox", null, values)
        // Returns the given URI rather than one with a row id.
        return uri
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        const val MEETING = "明天下午3点在3号会议室开会"

        /** Installs the inbox holding [bodies] (received minutes ago, from 10086). */
        fun install(vararg bodies: String) {
            Robolectric.setupContentProvider(SmsInbox::class.java, "sms")
            // The i-th body is dated (i + 1) minutes ago: the first 1 min, the second 2 min, so
            // all fall within a one-day batch.
            bodies.forEachIndexed { i, body -> put(body, System.currentTimeMillis() - (i + 1) * 60_000L) }
        }

        fun put(body: String, date: Long) {
            AppGraph.app.contentResolver.insert(Telephony.Sms.Inbox.CONTENT_URI, ContentValues().apply {
                put("address", "10086"); put("body", body); put("date", date)
            })
        }

        fun grantReadSms() = shadowOf(AppGraph.app).grantPermissions(Manifest.permission.READ_SMS)

        val settings get() = AppGraph.component.aiHelperSettingsRepositoryProvider.get() as AiHelperSettingsRepository
        val batchProcessor get() = AppGraph.component.smsBatchProcessorProvider.get() as SmsBatchProcessor
        val pendingTasks get() = AppGraph.component.pendingTaskManagerProvider.get() as PendingTaskManager
    }
}

/** Runs [block] in a coroutine on the main thread, pumping the main looper meanwhile (no runBlocking there). */
fun <T : Any> onMain(block: suspend () -> T): T {
    // T : Any keeps a real result from being null, so null means the block has not finished; if it
    // never finishes, waitFor throws after 20 s.
    var result: T? = null
    CoroutineScope(Dispatchers.Main).launch { result = block() }
    waitFor { result != null }
    return result!!
}

/** Waits for [condition], running the main looper (and its delayed work) while OkHttp threads answer. */
fun waitFor(seconds: Int = 20, condition: () -> Boolean) {
    // Each of seconds × 10 tries idles 500 ms of looper time then sleeps 100 ms of real time; the
    // default 20 gives 200 tries, and after the last one a final check throws
    // IllegalStateException.
    repeat(seconds * 10) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(100)
    }
    check(condition()) { "condition not met within $seconds s" }
}
