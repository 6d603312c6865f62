/*
 * Robolectric tests that launch MainActivity against the test server and wait, through the compose
 * rule, for known text to appear: signed out it must show the sign-in screen, signed in the event
 * list. The first test also checks that the activity's injected objects are the very instances the
 * app component hands out.
 */
package com.renteto.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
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
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** signedOut_showsSignInScreen is also the README's start command: it prints the texts and keeps target/screen.png. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * Order 0 makes this the outer rule, so it is set up before the compose rule and torn down
     * after it.
     */
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun signedOut_showsSignInScreen_withInjectedActivity() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForText("发送验证码")
            scenario.onActivity { activity ->
                val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
                    .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
                println("Visible texts: $texts")
                // Draws the decor view into an ARGB_8888 bitmap of its current size; the quality
                // 100 has no effect on PNG, which is lossless.
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // assertSame needs the same objects, not equal ones, so a second instance built
                // outside the singleton graph would fail here.
                assertSame(AppGraph.component.smsBatchProcessor(), activity.smsBatchProcessor)
                assertSame(AppGraph.component.pendingTaskManager(), activity.pendingTaskManager)
            }
        }
    }

    @Test
    fun session_showsEventList() {
        // Signed in before launch, so the activity starts with a session.
        standIn.signIn()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Brightlog")
            waitForText("无事一身轻，窗闲见晴空。")
        }
    }

    private fun waitForText(text: String) {
        // Polls for up to 15 seconds; the unmerged tree also finds text inside nodes that merge
        // their children.
        compose.waitUntil(timeoutMillis = 15_000) {
            compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
