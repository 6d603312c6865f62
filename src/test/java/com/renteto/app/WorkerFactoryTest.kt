/*
 * Tests that WorkManager is configured with the app's AppWorkerFactory and that work runs through
 * it: the factory builds both SMS workers, an enqueued worker without the standard constructor
 * succeeds, and a worker the factory does not know is still built. Tests that run work swap in a
 * synchronous test WorkManager, which the @After step removes again.
 */
package com.renteto.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.renteto.app.workers.SmsPeriodicCheckWorker
import com.renteto.app.workers.SmsTaskPollingWorker
import java.util.UUID
import unnamed.AppWorkerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class WorkerFactoryTest {
    /**
     * A getter, so each use reads the application context afresh.
     */
    private val app get() = ApplicationProvider.getApplicationContext<NextaApplication>()

    @After
    fun dropTestWorkManager() {
        // Clears the static WorkManager instance so the next test does not reuse this test's one.
        WorkManagerImpl.setDelegate(null)
    }

    @Test
    fun workManagerUsesAppFactory_andBuildsBothWorkers() {
        // WorkManager initialises on demand from the app's Configuration (the manifest drops the default initializer).
        // (WorkManager's instance is static, so it may come from an earlier test's app: check the type.)
        assertTrue((WorkManager.getInstance(app) as WorkManagerImpl).configuration.workerFactory is AppWorkerFactory)
        val factory = app.workManagerConfiguration.workerFactory
        // assertSame rules out a second factory built apart from the app's own.
        assertSame(app.workerFactory, factory)
        assertTrue(TestListenableWorkerBuilder.from(app, SmsPeriodicCheckWorker::class.java).setWorkerFactory(factory).build() is SmsPeriodicCheckWorker)
        assertTrue(TestListenableWorkerBuilder.from(app, SmsTaskPollingWorker::class.java).setWorkerFactory(factory).build() is SmsTaskPollingWorker)
    }

    @Test
    fun enqueuedPeriodicCheck_runsThroughAppFactory() {
        initTestWorkManager()
        // The worker has no (Context, WorkerParameters) constructor, so only the app's factory can build it.
        assertEquals(WorkInfo.State.SUCCEEDED, runToEnd(OneTimeWorkRequest.from(SmsPeriodicCheckWorker::class.java)))
    }

    @Test
    fun unknownWorker_fallsBackToDefaultFactory() {
        initTestWorkManager()
        assertEquals(WorkInfo.State.SUCCEEDED, runToEnd(OneTimeWorkRequest.from(PlainWorker::class.java)))
    }

    /**
     * Has the standard (Context, WorkerParameters) constructor and always succeeds, so it needs
     * nothing from the app's factory.
     */
    class PlainWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork(): Result = Result.success()
    }

    private fun initTestWorkManager() {
        // Copies the app's configuration, factory included, and swaps only the executor for one
        // that runs work on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
            Configuration.Builder(app.workManagerConfiguration).setExecutor(SynchronousExecutor()).build())
    }

    /**
     * Enqueues, waits for the enqueue result, then reads the state every 50 ms until it is
     * finished or 10 seconds have passed; the last state is returned either way, so a stuck worker
     * shows up as an unfinished state in the assertion.
     */
    private fun runToEnd(request: OneTimeWorkRequest): WorkInfo.State {
        val workManager = WorkManager.getInstance(app)
        workManager.enqueue(request).result.get()
        val id: UUID = request.id
        val deadline = System.currentTimeMillis() + 10_000
        var state = workManager.getWorkInfoById(id).get()!!.state
        while (!state.isFinished && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            state = workManager.getWorkInfoById(id).get()!!.state
        }
        return state
    }
}
