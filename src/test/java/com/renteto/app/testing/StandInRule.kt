package com.renteto.app.testing

import androidx.test.core.app.ApplicationProvider
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.renteto.app.NextaApplication
import com.renteto.app.config.ConfigManager
import com.renteto.app.data.models.AuthResponse
import com.renteto.app.data.repository.EventRepository
import com.renteto.app.data.repository.FeedbackRepository
import com.renteto.app.data.repository.PushTokenRepository
import com.renteto.app.data.repository.UserRepository
import com.renteto.app.data.session.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import server.StandInServer
import unnamed.AppComponent

/**
 * Runs the server stand-in on 127.0.0.1:18080 around each test and resets the one-key login SDK
 * stand-in (no number offered, no cancel). With [signInPhone] set, it also signs that user in
 * (SMS code through the app's UserRepository; the session lands in the app's SessionManager)
 * before the test body; give it a lower rule order than an activity rule so the activity starts
 * signed in: `@get:Rule(order = 0) val standIn = StandInRule(signInPhone = StandInRule.PHONE)`.
 */
class StandInRule(
    private val signInPhone: String? = null,
    private val port: Int = StandInServer.DEFAULT_PORT
) : ExternalResource() {
    lateinit var server: StandInServer
        private set

    /** The sign-in of [signInPhone], or of the last [signIn]. */
    var auth: AuthResponse? = null
        private set

    override fun before() {
        // These reset the login SDK's shared state so one test's settings do not leak into the
        // next.
        PhoneNumberAuthHelper.setOfferedNumber(null)
        PhoneNumberAuthHelper.setUserCancels(false)
        // another test run may still be closing the port
        server = (1..20).firstNotNullOfOrNull { runCatching { StandInServer.start(port) }.getOrNull() ?: run { Thread.sleep(500); null } }
            ?: StandInServer.start(port)
        // Signs in only after the server is up, because the code request goes to it.
        signInPhone?.let { signIn(it) }
    }

    override fun after() {
        server.stop()
    }

    /** Requests a code, reads it from the stand-in's SMS log, logs in with it; throws on failure. */
    fun signIn(phone: String = PHONE): AuthResponse = runBlocking {
        // The code is read from the server's log rather than from a device message.
        AppGraph.userRepository.sendVerificationCode(phone).getOrThrow()
        val code = checkNotNull(server.lastCode(phone)) { "no code sent to $phone" }
        AppGraph.userRepository.loginWithVerificationCode(phone, code, AppGraph.app).getOrThrow()
    }.also { auth = it }

    companion object {
        const val PHONE = "13800138000"
    }
}

/** The app's own singletons, from the Application's component (the one MainActivity uses). */
object AppGraph {
    /**
     * Each getter resolves again on every call, so it always reads the current Application's
     * component.
     */
    val app: NextaApplication get() = ApplicationProvider.getApplicationContext()
    val component: AppComponent.SingletonCImpl get() = app.generatedComponent() as AppComponent.SingletonCImpl
    val userRepository: UserRepository get() = component.userRepositoryProvider.get() as UserRepository
    val sessionManager: SessionManager get() = component.sessionManagerProvider.get() as SessionManager
    val eventRepository: EventRepository get() = component.eventRepositoryProvider.get() as EventRepository
    val feedbackRepository: FeedbackRepository get() = component.feedbackRepositoryProvider.get() as FeedbackRepository
    val pushTokenRepository: PushTokenRepository get() = component.pushTokenRepositoryProvider.get() as PushTokenRepository
    val configManager: ConfigManager get() = component.configManagerProvider.get() as ConfigManager
}
