/*
 * Drives the whole app under Robolectric with the Compose test rule. Phone.start launches Yog,
 * optionally on a route and with a lambda that sets up the Store first; tests then look for texts,
 * send new intents to the same activity and press back. The cases cover route intents and back, a
 * home intent closing the drawer, the pause screen scheduling an alarm whose intent is handed to
 * TimeUp to post a notification, and calm mode greying the screen once usage passes the budget.
 * The default time zone is saved and restored around each test because one test shifts it.
 */
package org.talsalin.yog

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class YogAppTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun shown(text: String) = rule.onNodeWithText(text).assertIsDisplayed()

    /**
     * Captured when the test instance is built, before any test changes it; restoreZone puts it
     * back so later tests do not inherit a shifted zone.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun startsOnHome() {
        Phone.start(rule)
        shown("TODAY'S INTENTION")
        shown("Phone")
        shown("Maps")
    }

    @Test
    fun routesOpenTheirScreenAndBackReturnsHome() {
        val act = Phone.start(rule, "settings")
        shown("Settings")
        act.onBackPressedDispatcher.onBackPressed()
        rule.waitForIdle()
        rule.onNodeWithText("Settings").assertDoesNotExist()
        // Each route goes to the running activity through onNewIntent, not a new launch. The
        // drawer has no plain text to check, so its Close button is checked instead, and back must
        // lead home every time.
        for ((route, text) in listOf("drawer" to "Search the web", "space" to "Your day, gently", "look" to "THIS WEEK")) {
            act.onNewIntent(Intent().putExtra("route", "$route#1"))
            rule.waitForIdle()
            if (route == "drawer") rule.onNodeWithContentDescription("Close").assertIsDisplayed() else shown(text)
            act.onBackPressedDispatcher.onBackPressed()
            rule.waitForIdle()
            shown("TODAY'S INTENTION")
        }
        act.onNewIntent(Intent().putExtra("route", "pause"))
        rule.waitForIdle()
        shown("OPENING YOUTUBE")
    }

    @Test
    fun aHomeIntentClosesTheDrawer() {
        val act = Phone.start(rule, "drawer")
        rule.onNodeWithContentDescription("Close").assertIsDisplayed()
        // The home intent alone must close the drawer, with no back press.
        act.onNewIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Close").assertDoesNotExist()
    }

    @Test
    fun openingAPausedAppRemindsWhenTheMinutesAreUp() {
        // A 5 s pause and 10 allowed minutes; advancing the clock 6 s takes the screen past the
        // pause so the button, named with the allowed minutes, can be pressed.
        Phone.start(rule, "pause") { it.setPause(5); it.setAllow(10) }
        rule.mainClock.advanceTimeBy(6_000)
        rule.onNodeWithText("Open for 10 minutes").performClick()
        rule.waitForIdle()
        val alarms = shadowOf(Phone.ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.scheduledAlarms.single()
        // About ten minutes ahead, with 5 s of slack for the time between the click and this
        // check.
        assertEquals(10 * 60_000.0, (alarm.triggerAtTime - System.currentTimeMillis()).toDouble(), 5_000.0)
        // Robolectric does not fire the alarm, so its saved intent is handed to TimeUp by hand.
        shadowOf(alarm.operation).savedIntent.let { TimeUp().onReceive(Phone.ctx, it) }
        val nm = shadowOf(Phone.ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val n = nm.allNotifications.single()
        assertEquals("Time's up in YouTube", n.extras.getString("android.title"))
        assertEquals(R.drawable.ic_sloth_note, n.smallIcon.resId)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aUsedBudgetTurnsHomeGreyInCalmMode() {
        // Local time is set to 11:00, so that the 16 minutes used fall inside today at any hour.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(11 - LocalTime.now(ZoneOffset.UTC).hour)))
        val usage = shadowOf(Phone.ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
        // One resume event 16 minutes back; with a 15-minute budget this must count as over the
        // budget.
        usage.addEvent("com.google.android.youtube", System.currentTimeMillis() - 16 * 60_000, ACTIVITY_RESUMED)
        val act = Phone.start(rule) { it.setBudget(15) }
        Phone.waitFor(rule, "Today's budget is used. Calm mode is on.")
        shown("Today's budget is used. Calm mode is on.")
        // A pixel near the left edge at mid height. For grey, the blue byte (bits 0–7) equals
        // green (8–15) and red (16–23).
        fun corner() = Phone.screenshot(act).let { it.getPixel(3, it.height / 2) }
        val grey = corner()
        assertEquals(grey and 0xFF, grey shr 8 and 0xFF)
        assertEquals(grey and 0xFF, grey shr 16 and 0xFF)
        act.onNewIntent(Intent().putExtra("route", "settings"))
        // Scrolled to first, since the switch may lie below the fold on a 320dp screen; turning it
        // off must bring the colour back after returning home.
        rule.onNodeWithText("Calm grayscale when the budget is used").performScrollTo().performClick()
        act.onBackPressedDispatcher.onBackPressed()
        rule.waitForIdle()
        assertNotEquals(grey, corner())
    }
}
