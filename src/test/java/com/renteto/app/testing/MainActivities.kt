package com.renteto.app.testing

import android.content.Intent
import androidx.test.core.app.ActivityScenario
import com.renteto.app.ui.MainActivity
import org.junit.rules.ExternalResource

/**
 * Launches MainActivity and closes every activity it launched after the test: closing them stops their
 * recomposers, which the next test's idling would wait for. Use it as the innermost rule.
 */
class MainActivities : ExternalResource() {
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /**
     * With no intent, this launches by class. Otherwise it uses the given intent as is, for
     * example a notification's tap intent.
     */
    fun launch(intent: Intent? = null): ActivityScenario<MainActivity> =
        (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent))
            .also { scenarios += it }

    /**
     * Closes every scenario this rule launched, not only the last.
     */
    override fun after() = scenarios.forEach { it.close() }
}
