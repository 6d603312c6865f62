package com.renteto.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renteto.app.data.models.AuthResponse
import com.renteto.app.data.session.SessionManager
import com.renteto.app.ui.MainActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import server.StandInServer
import unnamed.AppComponent

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var server: StandInServer
    private val app get() = ApplicationProvider.getApplicationContext<NextaApplication>()

    @Before
    fun startServer() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun signedOut_showsSignInScreen_withInjectedActivity() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForText("发送验证码")
            val graph = app.generatedComponent() as AppComponent.SingletonCImpl
            scenario.onActivity { activity ->
                assertSame(graph.smsBatchProcessor(), activity.smsBatchProcessor)
                assertSame(graph.pendingTaskManager(), activity.pendingTaskManager)
            }
        }
    }

    @Test
    fun session_showsEventList() {
        SessionManager(app).saveAuthResponse(signIn("13800138000"))
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Brightlog")
            waitForText("无事一身轻，窗闲见晴空。")
        }
    }

    private fun waitForText(text: String) {
        compose.waitUntil(timeoutMillis = 15_000) {
            compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Signs in at the stand-in with a verification code, as the sign-in screen would. */
    private fun signIn(phone: String): AuthResponse {
        val http = OkHttpClient()
        val json = "application/json".toMediaType()
        fun post(path: String, body: String): JsonObject =
            http.newCall(Request.Builder().url("http://127.0.0.1:${server.port()}$path").post(body.toRequestBody(json)).build())
                .execute().use { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
        post("/auth/send-code", """{"phone":"$phone"}""")
        val login = post("/auth/login/code", """{"phone":"$phone","verification_code":"${server.lastCode(phone)}"}""")
        return Gson().fromJson(login.getAsJsonObject("data"), AuthResponse::class.java)
    }
}
