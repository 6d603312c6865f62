/*
 * Checks the profile screen and the pages it opens. Each test is signed in as PHONE through
 * StandInRule and launches MainActivity on the event list. The helpers split waiting in two:
 * waitForText watches the Compose tree, while waitFor and waitForToast idle Compose between checks
 * of state outside that tree, such as toasts, settings and permissions. Robolectric's activity
 * shadow records started intents and permission requests instead of acting on them, and the tests
 * feed results back to the activity by hand.
 */
package com.renteto.app.ui.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renteto.app.config.ConfigManager
import com.renteto.app.testing.AppGraph
import com.renteto.app.testing.StandInRule
import com.renteto.app.ui.MainActivity
import com.renteto.app.utils.AvatarUtils
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 10: the profile screen and what it opens, from MainActivity, signed in at the stand-in. */
@RunWith(AndroidJUnit4::class)
class ProfileTest {
    @get:Rule(order = 0) val standIn = StandInRule(signInPhone = StandInRule.PHONE)
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * PHONE 13800138000 with its fourth to seventh digits hidden gives 138****8000.
     */
    private val maskedPhone = "138****8000"

    /**
     * The isInitialized check lets a test that fails before launch end without a second error.
     */
    @After fun close() { if (::scenario.isInitialized) scenario.close() }

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity = it }
        // The list title shows that the activity is up and signed in.
        waitForText("Brightlog")
    }

    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** For state outside the compose tree: idles the main looper between checks. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); condition() }

    /**
     * Only the latest toast counts, so a later toast hides an earlier match.
     */
    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /** The avatar on the list opens the profile. */
    private fun openProfile() {
        // [0] takes the first match, so more than one avatar node does not make the lookup fail.
        compose.onAllNodesWithContentDescription("用户头像")[0].performClick()
        waitForText("设置")
        waitForText(maskedPhone)
    }

    private fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }

    /**
     * Gives null when nothing was started since the last call, because each call takes the intent
     * off Robolectric's record.
     */
    private fun startedAction(): String? = shadowOf(activity).nextStartedActivity?.action

    @Test
    fun profile_showsMaskedPhoneAndNickname() {
        // The nickname is set on the server before launch, so the profile has to show it from its
        // own fetch.
        runBlocking { AppGraph.userRepository.updateUserInfo(nickname = "阿奈").getOrThrow() }
        launch()
        openProfile()
        waitForText("阿奈")
        back()
        waitForText("Brightlog")
    }

    @Test
    fun profileFetchFailure_keepsSignedInUser() {
        // With PHONE's sessions expired before launch, the profile's fetch fails, yet the screen
        // must still show 用户8000, which is 用户 plus the last four digits of the phone.
        standIn.server.expireSessions(StandInRule.PHONE)
        launch()
        openProfile()
        compose.onNodeWithText("用户8000").assertExists()
    }

    @Test
    fun aiSmsSwitch_asksForReadSms_thenTurnsOnAndOff() {
        // The app's own settings repository, read to see what the switch stored.
        val settings = AppGraph.component.aiHelperSettingsRepositoryProvider.get()
            as com.renteto.app.data.settings.AiHelperSettingsRepository
        launch()
        openProfile()
        val switch = compose.onNode(isToggleable())
        switch.assertIsOff().performClick()
        compose.waitForIdle()
        // The switch must ask for READ_SMS and nothing else; Robolectric records the request
        // instead of showing a dialog.
        val request = shadowOf(activity).lastRequestedPermission
        assertNotNull("READ_SMS requested", request)
        assertEquals(Manifest.permission.READ_SMS, request.requestedPermissions.single())
        // Granting in the shadow and then calling onRequestPermissionsResult plays the user's
        // answer, so the app sees the permission both when it checks and in the callback.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_SMS)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { settings.smsEnabled }
        switch.assertIsOn().performClick()
        waitFor { !settings.smsEnabled }
        switch.assertIsOff()
    }

    @Test
    fun editProfile_savesNickname_andPickedImageBecomesAvatar() {
        launch()
        openProfile()
        compose.onNodeWithText("用户8000").performClick()
        waitForText("编辑资料")

        // The avatar opens the image picker; the picked image is kept as the local avatar.
        compose.onNodeWithContentDescription("用户头像").performClick()
        compose.waitForIdle()
        // The avatar tap must start a GET_CONTENT picker for a result.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val image = File(activity.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Answers the picker with a file Uri holding four known bytes, which the saved avatar must
        // then match byte for byte.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitForToast("头像已保存")
        val avatar = AvatarUtils.getLocalAvatarPath(activity, StandInRule.PHONE)
        assertNotNull(avatar)
        assertTrue(File(avatar!!).readBytes().contentEquals(byteArrayOf(1, 2, 3, 4)))

        compose.onNode(hasSetTextAction()).performTextReplacement("小明")
        compose.onNodeWithText("保存").performClick()
        waitForText("设置")
        waitForText("小明")
        val onServer = runBlocking { AppGraph.userRepository.getUserDetailInfo(forceRefresh = true).getOrThrow() }
        assertEquals("小明", onServer.nickname)
    }

    @Test
    fun feedback_emptyRefused_sent_andToast() {
        launch()
        openProfile()
        compose.onNodeWithText("吐槽一下").performScrollTo().performClick()
        waitForText("听听你的心声")
        // The submit button stays disabled while the input is empty.
        compose.onNodeWithText("提交").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextReplacement("  太好用了 ")
        compose.onNodeWithText("提交").performClick()
        waitForToast("提交成功")
        waitForText("谢谢吐槽~~~~~&**&*%")
        // The text went in as '  太好用了 ' and must be stored trimmed as 太好用了, as exactly one
        // feedback entry.
        assertEquals("太好用了", standIn.server.feedback().single()["content"])
        // The dialog closes by itself a little later.
        compose.mainClock.advanceTimeBy(3_000)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("听听你的心声").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun feedbackFailure_showsErrorAndKeepsDialog() {
        launch()
        openProfile()
        compose.onNodeWithText("吐槽一下").performScrollTo().performClick()
        waitForText("听听你的心声")
        // Stopping the server makes the submit fail at the connection.
        standIn.server.stop()
        compose.onNode(hasSetTextAction()).performTextReplacement("连不上")
        compose.onNodeWithText("提交").performClick()
        // Any toast will do, since the error text comes from the failure; the same text must then
        // show in the dialog.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        val error = ShadowToast.getTextOfLatestToast()
        waitForText(error)
        compose.onNodeWithText("听听你的心声").assertExists()
    }

    @Test
    fun environmentSwitch_listsEnvironments_andKeepsChoice() {
        launch()
        openProfile()
        // The label names the current environment, which is development when the test starts.
        compose.onNodeWithText("切换环境 (development)").performScrollTo().performClick()
        listOf("development", "staging", "production").forEach { waitForText(it) }
        compose.onNodeWithText("staging").performClick()
        waitForToast("已切换到staging环境，请重启应用生效")
        // A fresh ConfigManager reads the choice back, so the choice is stored and not only held
        // by the app's instance.
        assertEquals("staging", ConfigManager(activity.applicationContext).currentEnvironmentName)
        waitForText("切换环境 (staging)")
    }

    @Test
    fun notificationGuides_openTheirSettingsPages_andBackReturns() {
        launch()
        openProfile()
        compose.onNodeWithText("通知提醒设置").performClick()
        waitForText("自启动管理")

        compose.onNodeWithText("开启通知权限").performClick()
        waitForText("去设置")
        // Each guide's 去设置 must start its own system settings action, and back() must then return
        // from the guide.
        compose.onNodeWithText("去设置").performScrollTo().performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, startedAction())
        back()
        waitForText("忽略电池优化")

        compose.onNodeWithText("忽略电池优化").performClick()
        waitForText("去设置")
        compose.onNodeWithText("去设置").performScrollTo().performClick()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, startedAction())
        back()
        waitForText("自启动管理")

        compose.onNodeWithText("自启动管理").performClick()
        waitForText("步骤一")
        compose.onNodeWithText("去设置").performScrollTo().performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, startedAction())
        back()
        waitForText("通知提醒设置")
        // A last back leaves the notification page for the profile, where the masked phone shows.
        back()
        waitForText(maskedPhone)
    }
}
