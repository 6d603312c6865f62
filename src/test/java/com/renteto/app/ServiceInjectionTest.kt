/*
 * Checks that NextHonorService, once created, holds the same pushTokenRepository instance as the
 * application.
 */
package com.renteto.app

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renteto.app.push.hor.NextHonorService
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class ServiceInjectionTest {
    @Test
    fun pushService_getsSingletonPushTokenRepositoryOnCreate() {
        val app = ApplicationProvider.getApplicationContext<NextaApplication>()
        // setupService creates the service and runs onCreate, so fields injected there are already
        // set for the next line.
        val service = Robolectric.setupService(NextHonorService::class.java)
        assertSame(app.pushTokenRepository, service.pushTokenRepository)
    }
}
