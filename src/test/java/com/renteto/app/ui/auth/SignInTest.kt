package com.renteto.app.ui.auth

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.renteto.app.services.OneKeyLoginService
import com.renteto.app.testing.AppGraph
import com.renteto.app.testing.StandInRule
import com.renteto.app.testing.StandInRule.Companion.PHONE
import com.renteto.app.ui.MainActivity
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Issue 5: one-key login, SMS-code login and logout, from MainActivity against the stand-ins. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp") // a phone-sized screen: the agreement checkbox sits below 470dp
class SignInTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun oneKeyLogin_withNumberOffered_showsEventList() {
        // With a number offered, the test expects the app to reach the event list without any
        // typing.
        PhoneNumberAuthHelper.setOfferedNumber(PHONE)
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Brightlog")
            assertTrue(AppGraph.sessionManager.isLoggedIn())
        }
    }

    @Test
    fun smsLogin_withoutNumber_codeFromLog_afterAgreementSheet_showsEventList() {
        ActivityScenario.launch(MainActivity::class.java).use {
            val code = requestCode(PHONE)
            field(1).performTextInput(code)
            // The agreement checkbox is left unticked here, so the test expects the agreement
            // sheet to come up before login.
            compose.onNodeWithText("登录/注册").performClick()
            waitForText("同意并登录")
            compose.onNodeWithText("同意并登录").performClick()
            waitForText("Brightlog")
            assertTrue(AppGraph.sessionManager.isLoggedIn())
        }
    }

    @Test
    fun smsLogin_wrongCode_showsServerError() {
        ActivityScenario.launch(MainActivity::class.java).use {
            val code = requestCode(PHONE)
            // Any code other than the logged one will do: a logged 000000 makes the test type
            // 111111, and any other code gets 000000.
            field(1).performTextInput(if (code == "000000") "111111" else "000000")
            // Unlike the previous test, the agreement is ticked before the tap, and the test then
            // waits for the server's refusal as a toast.
            compose.onNodeWithContentDescription("协议复选框").performClick()
            compose.onNodeWithText("登录/注册").performClick()
            waitForToast("验证码错误或已过期")
            assertFalse(AppGraph.sessionManager.isLoggedIn())
        }
    }

    @Test
    fun sendCode_malformedPhone_showsMessage() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("发送验证码")
            // It has eleven digits like PHONE, so a refusal cannot come from its length alone.
            field(0).performTextInput("12345678901")
            compose.onNodeWithText("发送验证码").performClick()
            waitForToast("请输入正确的手机号")
        }
    }

    @Test
    fun logout_returnsToSignIn_andTheNextUserSeesNoneOfThePrevious() {
        // The rule signed nobody in, so this call makes OTHER_PHONE the session the activity
        // starts with, and the event parsed next belongs to that user.
        standIn.signIn(OTHER_PHONE)
        runBlocking { AppGraph.eventRepository.parseText("明天上午10点看牙医").getOrThrow() }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("看牙医")
            compose.onNodeWithContentDescription("用户头像", useUnmergedTree = true).performClick()
            // OTHER_PHONE 13912345678 is shown with only its first three and last four digits:
            // 139****5678.
            waitForText("139****5678")
            compose.onNodeWithText("退出登录").performScrollTo().performClick()
            waitForText("发送验证码")
            assertFalse(AppGraph.sessionManager.isLoggedIn())
        }
        // The next user signs in, and the first load of the list fails.
        standIn.signIn(PHONE)
        // Expiring PHONE's sessions on the server makes the list's first load fail while the app
        // still holds the token.
        standIn.server.expireSessions(PHONE)
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("加载失败", substring = true)
            // The failed load must not show the first user's events: no node may carry the title
            // created above.
            assertTrue(compose.onAllNodesWithText("看牙医", useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
            compose.onNodeWithContentDescription("用户头像", useUnmergedTree = true).performClick()
            waitForText("138****8000")
            assertTrue(compose.onAllNodesWithText("139****5678", useUnmergedTree = true).fetchSemanticsNodes().isEmpty())
            // The server refuses the expired token, and the user still signs out.
            compose.onNodeWithText("退出登录").performScrollTo().performClick()
            waitForText("发送验证码")
            assertFalse(AppGraph.sessionManager.isLoggedIn())
        }
    }

    @Test
    fun oneKeyLogin_afterTheSdkIsReleased_failsInsteadOfWaiting() = runBlocking {
        val service = AppGraph.component.oneKeyLoginServiceProvider.get() as OneKeyLoginService
        service.release()
        // withTimeout throws TimeoutCancellationException after five seconds, so a service that
        // waits forever fails the test instead of stalling it.
        val result = withTimeout(5_000) { service.startOneKeyLogin(AppGraph.app) }
        assertTrue(result is OneKeyLoginService.OneKeyLoginResult.Failed)
    }

    /** Waits for the SMS page, types the phone, taps send and returns the code from the stand-in's log. */
    private fun requestCode(phone: String): String {
        waitForText("发送验证码")
        field(0).performTextInput(phone)
        compose.onNodeWithText("发送验证码").performClick()
        waitForToast("验证码已发送")
        return checkNotNull(standIn.server.lastCode(phone))
    }

    private companion object {
        const val OTHER_PHONE = "13912345678"
    }

    /**
     * Counts nodes that accept text in the semantics tree's order; on the SMS page 0 is the phone
     * box and 1 the code box.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    /**
     * Polls for up to 15 seconds; the unmerged tree also finds text inside merged buttons and
     * cards, and substring lets part of a node's text match.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    // The toast follows an HTTP answer posted to the main looper, which waitUntil alone does not run.
    private fun waitForToast(text: String) = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper()
        // showedToast is true if any toast with this text was shown during the test, not only the
        // latest one.
        ShadowToast.showedToast(text)
    }
}
