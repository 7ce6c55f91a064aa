/*
 * Builds a weekly reflection screen from the store's pause log and, when usage access is on,
 * per-day minutes in paused apps. The window is the seven days ending today. Logs from that window
 * are counted as kept or opened and tallied by reason, and wins are counted from the store's
 * entries. Screen-time minutes are held in remembered state and reloaded off the main thread
 * whenever usage access or the paused app set changes. Everything feeds a lazy column of cards,
 * with StatusSummary and UsageChart drawing the counts and bars.
 */
package org.talsalin.yog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ── Look ── reflections from the log and usage stats ─────────────────
@Composable
fun LookScreen(store: Store, apps: List<AppInfo>, hasUsage: Boolean) {
    val pal = LocalPal.current
    val context = LocalContext.current
    // Oldest first: index 0 is six days ago and index 6 is today, so days.first() marks the start
    // of the window.
    val days = (6 downTo 0).map { LocalDate.now().minusDays(it.toLong()) }

    val dayStart = Apps.dayStart(days.first())
    val logs = store.logs.filter { it.ts >= dayStart }
    val unopened = logs.count { !it.opened }
    val opened = logs.count { it.opened }
    // Pause reasons of the week, most frequent first.
    val reasons = logs.groupingBy { it.reason }.eachCount().entries.sortedByDescending { it.value }

    // Screen time per day, in minutes, over the last seven days.
    var perDay by remember { mutableStateOf<List<Long>>(emptyList()) }

    // Keyed on hasUsage and store.paused, so toggling access or changing the paused apps reruns
    // the query and replaces perDay.
    LaunchedEffect(hasUsage, store.paused) {
        perDay = if (hasUsage) {
            withContext(Dispatchers.IO) {
                days.map { d ->
                    val from = Apps.dayStart(d)
                    val to = Apps.dayStart(d.plusDays(1))
                    // Sums every paused app's minutes between midnight of d and midnight of the
                    // next day, giving one total per day in the same order as days.
                    Apps.minutesByApp(context, store.paused, from, to).values.sum()
                }
            }
        } else {
            // With tracking off the list is cleared; UsageChart then shows its notice instead of
            // bars.
            emptyList()
        }
    }

    // Compares strings against LocalDate's yyyy-MM-dd form, which sorts the same way as the dates
    // it names, so this keeps wins on or after the first day.
    val wins = store.entries.count { it.type == "win" && it.day >= days.first().toString() }

    LazyColumn(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing),
        contentPadding = PaddingValues(horizontal = 22.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Text("THIS WEEK", color = pal.soft, fontSize = 13.sp, letterSpacing = 1.sp)
            // The headline switches as soon as at least one pause in the window was kept.
            Text(
                if (unopened > 0) "Sloth noticed you slowed down" else "Your week with Sloth",
                color = pal.accent, fontSize = 30.sp, fontFamily = Serif, lineHeight = 36.sp,
            )
        }

        item { StatusSummary(pal, unopened, opened) }

        item { UsageChart(hasUsage, pal, store, perDay, days) }

        item { LookScreenReasonItem(reasons, pal).run { invoke() } }

        item {
            LookScreenTipItem(reasons, pal, wins).run { invoke() }
        }

        item { FooterItem(pal).run { invoke() } }
    }
}

/** The week's pauses: how many were kept, how many opened anyway. */
@Composable
fun StatusSummary(pal: Pal, unopened: Int, opened: Int) {
    YCard {
        Label("Pauses this week")
        Text("$unopened kept · $opened opened", color = pal.ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Minutes in paused apps for each of [days], or a line that time tracking is off. */
@Composable
fun UsageChart(hasUsage: Boolean, pal: Pal, store: Store, perDay: List<Long>, days: List<LocalDate>) {
    YCard {
        Label("Minutes in paused apps")
        if (!hasUsage) {
            Text("Time tracking is off. Turn it on in settings to see your minutes.", color = pal.soft, fontSize = 14.sp)
        } else Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom) {
            // Bars are scaled to the busiest day, or to the budget when every day is under it.
            val top = (perDay.maxOrNull() ?: 0L).coerceAtLeast(store.budgetMin).coerceAtLeast(1L)
            days.forEachIndexed { i, d ->
                val m = perDay.getOrNull(i) ?: 0L
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(fmtMin(m), color = pal.soft, fontSize = 11.sp)
                    // Bar height is 80dp scaled by m/top plus a 2dp stub. For example, m = 30 and
                    // top = 60 gives 42dp, and an empty day still shows a sliver.
                    Box(Modifier.padding(vertical = 4.dp).width(18.dp).height((80f * m / top).dp + 2.dp).background(pal.accent))
                    // DayOfWeek names are uppercase enum constants, so MONDAY becomes MON.
                    Text(d.dayOfWeek.name.take(3), color = pal.soft, fontSize = 11.sp)
                }
            }
        }
    }
}
