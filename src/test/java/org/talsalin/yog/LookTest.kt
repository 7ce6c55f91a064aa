/*
 * Checks the weekly look screen: pause counts, reasons ranked by how often they were picked, a
 * tip, wins, per-day minutes, and the message shown without usage access. Usage events go into the
 * shadow UsageStatsManager before launch. Logs and wins are added through Store in Phone.start's
 * setup, so they are already in preferences when the screen first reads them.
 */
package org.talsalin.yog

import android.app.AppOpsManager
import android.app.usage.UsageEvents.Event.ACTIVITY_PAUSED
import android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Process
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1600dp")
class LookTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Asserts the text is displayed and returns its bounds in root coordinates, so positions can
     * be compared.
     */
    private fun bounds(text: String) = rule.onNodeWithText(text).assertIsDisplayed().fetchSemanticsNode().boundsInRoot

    @Test
    fun theWeekShowsPausesReasonsTipWinsAndMinutesPerDay() {
        val yesterday = LocalDate.now().minusDays(1)
        val usage = shadowOf(Phone.ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
        // 10:00 yesterday is the day's start plus 10 × 3,600,000 ms. The 42-minute session then
        // ends at + 2,520,000 ms.
        val at = Apps.dayStart(yesterday) + 10 * 3_600_000L
        usage.addEvent("com.google.android.youtube", at, ACTIVITY_RESUMED)
        usage.addEvent("com.google.android.youtube", at + 42 * 60_000L, ACTIVITY_PAUSED)
        // Three logs: one opened, two kept.
        Phone.start(rule, "look") {
            it.addLog("com.google.android.youtube", "YouTube", "Habit", true)
            it.addLog("com.google.android.youtube", "YouTube", "Just bored", false)
            it.addLog("com.google.android.youtube", "YouTube", "Just bored", false)
            it.addWin("Read", 1)
        }
        bounds("Sloth noticed you slowed down")
        bounds("2 kept · 1 opened")
        // "Just bored", logged twice, must sit above "Habit", logged once.
        assertTrue(bounds("Just bored").top < bounds("Habit").top)
        // The tip quotes the reason that was logged most often.
        bounds("\"Just bored\" comes up most. Next time, try a short walk or a glass of water before the app.")
        bounds("You also logged 1 win this week.")
        // Minutes are computed off the main thread, so the test waits for "42m" to appear before
        // measuring anything.
        Phone.waitFor(rule, "42m")
        // The minutes label must share its horizontal centre, within half a pixel, with
        // yesterday's weekday label. That label is the first three letters of the DayOfWeek name,
        // for example "MON" for MONDAY.
        assertEquals(bounds(yesterday.dayOfWeek.name.take(3)).center.x, bounds("42m").center.x, 0.5f)
    }

    @Test
    fun withoutUsageAccessTheChartSaysTrackingIsOff() {
        val ops = Phone.ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Setting the usage-stats app op to ignored for this app makes usage access read as off.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Phone.ctx.packageName, AppOpsManager.MODE_IGNORED)
        Phone.start(rule, "look")
        // The chart is replaced by this message, while the screen's title still shows, as checked
        // below.
        bounds("Time tracking is off. Turn it on in settings to see your minutes.")
        bounds("Your week with Sloth")
    }
}
