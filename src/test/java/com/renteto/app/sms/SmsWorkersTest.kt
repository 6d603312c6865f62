/*
 * Runs the SMS workers against the signed-in server: one test schedules the periodic check through
 * WorkManager's test driver and checks it submits the inbox message and queues one polling worker,
 * while the others run the check or the poller directly through TestListenableWorkerBuilder with
 * the app's worker factory. The poller tests check that each way it ends, success when the task
 * row arrives or the task fails and failure for an unknown task, empties the pending tasks.
 */
package com.renteto.app.sms

import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.renteto.app.testing.AppGraph
import com.renteto.app.testing.StandInRule
import com.renteto.app.workers.SmsPeriodicCheckWorker
import com.renteto.app.workers.SmsTaskPollingWorker
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Issue 8: the background SMS check run by WorkManager's test driver, and the task polling worker. */
@RunWith(AndroidJUnit4::class)
class SmsWorkersTest {
    @get:Rule val standIn = StandInRule(signInPhone = StandInRule.PHONE)
    private val app get() = AppGraph.app

    @After fun dropTestWorkManager() {
        // getInstance() is null when a test never set up the test WorkManager, hence the ?. call.
        WorkManagerImpl.getInstance()?.cancelAllWork() // stops the polling worker the check queued
        // Clearing the delegate drops the test WorkManager singleton so the next test does not
        // reuse it.
        WorkManagerImpl.setDelegate(null)
    }

    @Test
    fun periodicCheck_submitsNewSms_andQueuesItsPolling() {
        SmsInbox.install(SmsInbox.MEETING)
        SmsInbox.grantReadSms()
        SmsInbox.settings.setSmsEnabled(true)
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
            Configuration.Builder(app.workManagerConfiguration).setExecutor(SynchronousExecutor()).build())
        SmsPeriodicCheckWorker.schedule(app)
        val workManager = WorkManager.getInstance(app)
        val check = workManager.getWorkInfosForUniqueWork("sms_periodic_check_12").get().single()
        // The periodic check waits on an initial delay; marking it met makes the driver run it
        // now.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(check.id)

        // The check queues polling work tagged with the poller's class name; its appearance means
        // the SMS was submitted.
        waitFor { workManager.getWorkInfosByTag(SmsTaskPollingWorker::class.java.name).get().isNotEmpty() }
        val taskId = SmsInbox.pendingTasks.tasks.single()
        val row = runBlocking { AppGraph.eventRepository.getAllEvents() }.getOrThrow().single { it.sourceTaskId == taskId }
        assertEquals("sms", row.sourceType)
        assertEquals(SmsInbox.MEETING, row.sourceContent)
        assertEquals(1, workManager.getWorkInfosByTag(SmsTaskPollingWorker::class.java.name).get().size)
    }

    @Test
    fun periodicCheck_readsNothing_whenHelperOffOrReadSmsDenied() {
        SmsInbox.install(SmsInbox.MEETING)
        assertEquals(ListenableWorker.Result.success(), runCheck()) // helper off
        SmsInbox.settings.setSmsEnabled(true)
        assertEquals(ListenableWorker.Result.success(), runCheck()) // READ_SMS not granted
        assertTrue(standIn.server.eventIds(StandInRule.PHONE).isEmpty())
        assertFalse(SmsInbox.pendingTasks.hasTasks())
    }

    @Test
    fun pollingWorker_endsWhenTheTaskRowArrives() = runTest {
        // runTest runs the suspend calls; parseTextAsync returns the server task id the poller
        // gets as task_id.
        val taskId = AppGraph.eventRepository.parseTextAsync(SmsInbox.MEETING, "sms").getOrThrow()
        SmsInbox.pendingTasks.addTask(taskId)
        assertEquals(ListenableWorker.Result.success(), poller(taskId).doWork())
        assertFalse(SmsInbox.pendingTasks.hasTasks())
    }

    @Test
    fun pollingWorker_endsWhenTheTaskFails() = runTest {
        val taskId = AppGraph.eventRepository.parseTextAsync(SmsInbox.MEETING, "sms").getOrThrow()
        // Even a failed task ends the poller with success, and its id leaves the pending list.
        standIn.server.failTask(taskId)
        SmsInbox.pendingTasks.addTask(taskId)
        assertEquals(ListenableWorker.Result.success(), poller(taskId).doWork())
        assertFalse(SmsInbox.pendingTasks.hasTasks())
    }

    @Test
    fun pollingWorker_givesUpAfterTimeout() = runTest {
        SmsInbox.pendingTasks.addTask("task_unknown")
        // An id the server never issued is polled until the worker's timeout, then reported as
        // failure.
        assertEquals(ListenableWorker.Result.failure(), poller("task_unknown").doWork())
        assertFalse(SmsInbox.pendingTasks.hasTasks())
    }

    /**
     * runBlocking waits for the suspend doWork; the app's worker factory supplies the worker's
     * dependencies.
     */
    private fun runCheck() = runBlocking {
        TestListenableWorkerBuilder.from(app, SmsPeriodicCheckWorker::class.java)
            .setWorkerFactory(app.workerFactory).build().doWork()
    }

    private fun poller(taskId: String) = TestListenableWorkerBuilder.from(app, SmsTaskPollingWorker::class.java)
        .setWorkerFactory(app.workerFactory).setInputData(workDataOf("task_id" to taskId)).build()
}
