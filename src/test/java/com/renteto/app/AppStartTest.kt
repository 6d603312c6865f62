package com.renteto.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renteto.app.testing.AppGraph
import com.renteto.app.testing.StandInRule
import com.renteto.app.ui.MainActivity
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun signedOut_showsSignInScreen_withInjectedActivity() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForText("发送验证码")
            scenario.onActivity { activity ->
                assertSame(AppGraph.component.smsBatchProcessor(), activity.smsBatchProcessor)
                assertSame(AppGraph.component.pendingTaskManager(), activity.pendingTaskManager)
            }
        }
    }

    @Test
    fun session_showsEventList() {
        standIn.signIn()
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
}
