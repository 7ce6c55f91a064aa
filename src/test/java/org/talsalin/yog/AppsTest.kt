/*
 * Tests Apps.minutesByApp against resume and pause events added to Robolectric's shadow
 * UsageStatsManager. Each test adds events for some package names and asks for minutes over a time
 * span for a chosen set of packages. It then checks the returned map of whole minutes per package,
 * including which intervals are cut, dropped or left open.
 */
package org.talsalin.yog

import android.app.usage.UsageEvents.Event.ACTIVITY_PAUSED
import android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED
import android.app.usage.UsageStatsManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppsTest {
    private val usage = shadowOf(Phone.ctx.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
    private val min = 60_000L

    @Test
    fun minutesByAppSumsIntervalsWithinTheSpan() {
        // The span starts two hours ago, so its 60-minute end lies in the past. That lets "c"'s
        // open interval be cut at the span end rather than at now.
        val t0 = System.currentTimeMillis() - 120 * min
        usage.addEvent("a", t0 - 10 * min, ACTIVITY_RESUMED) // before the span: not counted
        usage.addEvent("a", t0 + 5 * min, ACTIVITY_PAUSED) // no open resume in the span: dropped
        usage.addEvent("a", t0 + 10 * min, ACTIVITY_RESUMED)
        usage.addEvent("a", t0 + 20 * min, ACTIVITY_PAUSED)
        usage.addEvent("a", t0 + 30 * min, ACTIVITY_RESUMED)
        // This ends 1 ms short of 35 minutes, so "a" has 10 min plus 5 min less 1 ms. The expected
        // 14 shows that partial minutes are dropped, not rounded.
        usage.addEvent("a", t0 + 35 * min - 1, ACTIVITY_PAUSED)
        usage.addEvent("b", t0 + 10 * min, ACTIVITY_RESUMED)
        usage.addEvent("b", t0 + 50 * min, ACTIVITY_PAUSED)
        usage.addEvent("c", t0 + 40 * min, ACTIVITY_RESUMED) // still open at the end of the span
        usage.addEvent("a", t0 + 70 * min, ACTIVITY_RESUMED) // after the span
        usage.addEvent("a", t0 + 80 * min, ACTIVITY_PAUSED)
        // "b" has 40 minutes but is left out because only "a" and "c" are asked for. "c" resumed
        // at minute 40 and never paused, so it counts to the span end: 60 − 40 = 20.
        val m = Apps.minutesByApp(Phone.ctx, setOf("a", "c"), t0, t0 + 60 * min)
        assertEquals(mapOf("a" to 14L, "c" to 20L), m)
    }

    @Test
    fun anIntervalStillOpenCountsUpToNow() {
        val now = System.currentTimeMillis()
        usage.addEvent("a", now - 25 * min, ACTIVITY_RESUMED)
        // The span ends an hour in the future, yet the open interval counts 25 minutes, so
        // counting stops at the current time.
        assertEquals(mapOf("a" to 25L), Apps.minutesByApp(Phone.ctx, setOf("a"), now - 60 * min, now + 60 * min))
        // An empty package set gives an empty map, even over the widest possible span.
        assertEquals(emptyMap<String, Long>(), Apps.minutesByApp(Phone.ctx, emptySet(), 0, Long.MAX_VALUE))
    }
}
