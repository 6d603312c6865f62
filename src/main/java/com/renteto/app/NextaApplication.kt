package com.renteto.app

import androidx.work.Configuration
import com.renteto.app.data.repository.PushTokenRepository
import com.renteto.app.workers.SmsPeriodicCheckWorker
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import unnamed.AppWorkerFactory

@HiltAndroidApp
class NextaApplication : Hilt_NextaApplication(), Configuration.Provider {
    @Inject
    lateinit var workerFactory: AppWorkerFactory

    @Inject
    lateinit var pushTokenRepository: PushTokenRepository

    override fun onCreate() {
        super.onCreate()
        SmsPeriodicCheckWorker.schedule(this)
    }

    // The manifest removes WorkManager's default initializer, so WorkManager starts from this
    // configuration and builds workers through the app's factory.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()
}
