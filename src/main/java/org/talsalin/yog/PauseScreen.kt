/*
 * Shows a full-screen pause before an app opens: it counts down a wait, animates a breathing
 * circle with a caption that follows it, and shows today's opens and, when available, the minutes
 * used. The open button stays disabled until the countdown reaches zero. The home button works at
 * any time. Both buttons pass the reason picked from the pills, or a fallback text, to the
 * caller's callback. All screen state lives in remembered Compose state that the effects update.
 */
package org.talsalin.yog

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun PauseScreen(
    app: AppInfo,
    store: Store,
    overBudget: Boolean,
    hasUsage: Boolean,
    onOpen: (reason: String) -> Unit,
    onHome: (reason: String) -> Unit
) {
    val pal = LocalPal.current
    val ctx = LocalContext.current
    // Being over budget doubles the wait, so a pauseSec of 10 becomes 20 seconds.
    val pause = if (overBudget) store.pauseSec * 2 else store.pauseSec
    // The remember has no key, so pause is read only on first composition. Later changes to
    // overBudget or pauseSec do not reset the countdown.
    var secLeft by remember { mutableIntStateOf(pause) }
    var reason by remember { mutableStateOf("") }
    // -1 means usage has not been loaded. The summary line leaves out minutes while the value is
    // negative.
    var usedMin by remember { mutableLongStateOf(-1L) }

    // Ticks once per second and stops at zero. With a pause of 20, the open button unlocks after
    // about 20 seconds.
    LaunchedEffect(app) {
        while (secLeft > 0) { delay(1000); secLeft -= 1 }
    }
    // Reads usage only when hasUsage is true, and does it on the IO dispatcher so the query stays
    // off the main thread. It runs again if app or hasUsage changes.
    LaunchedEffect(app, hasUsage) {
        if (hasUsage) {
            usedMin = withContext(Dispatchers.IO) {
                Apps.minutesToday(ctx, setOf(app.pkg))
            }
        }
    }

    // Counts this package's opened log entries stamped at or after the start of today. The count
    // is recomputed on every recomposition.
    val today = Apps.dayStart(LocalDate.now())
    val opensCount = store.logs.count {
        it.pkg == app.pkg && it.opened && it.ts >= today
    }

    // The start and end values are both 0.82 because the keyframes drive the motion. Each
    // 10-second cycle grows from 0.82 to 1.08 over 4 seconds, then shrinks back over the remaining
    // 6 seconds.
    val breath = rememberInfiniteTransition(label = "breath")
    val scale by breath.animateFloat(0.82f, 0.82f, infiniteRepeatable(
        animation = keyframes {
            durationMillis = 10_000
            0.82f at 0 using LinearEasing
            1.08f at 4_000 using LinearEasing
            0.82f at 10_000
        },
        repeatMode = RepeatMode.Restart
    ), label = "scale")
    var inhale by remember { mutableStateOf(true) }
    // Runs once for the life of the screen and uses the same 4-second and 6-second split as the
    // keyframes. It is kept in step with the animation only by these matching durations.
    LaunchedEffect(Unit) {
        inhale = true; delay(4_000)
        while (true) { inhale = false; delay(6_000); inhale = true; delay(4_000) }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(pal.accent)
            .clickable(enabled = false) {}
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = 28.dp, vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "OPENING ${app.label.uppercase()}",
            color = pal.onAccent.copy(alpha = .8f),
            fontSize = 14.sp,
            letterSpacing = 1.sp
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = if (inhale) "Breathe in with Sloth" else "And slowly out",
            color = pal.onAccent,
            fontFamily = Serif,
            fontSize = 32.sp,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(36.dp))
        Box(Modifier.size(250.dp), contentAlignment = Alignment.Center) {
            Box(Modifier.size(250.dp).scale(scale).clip(CircleShape)
                .background(pal.onAccent.copy(alpha = .10f)))
            Box(Modifier.size(205.dp).scale(scale).clip(CircleShape)
                .background(pal.onAccent.copy(alpha = .12f)))
            // Maps the circle's 0.82 to 1.08 range onto 0.9 to about 1.004, since (1.08 - 0.82) *
            // 0.4 = 0.104. This keeps the Sloth's motion gentler than the circles'.
            Sloth(
                size = 150.dp,
                modifier = Modifier.scale(0.9f + (scale - 0.82f) * 0.4f)
            )
        }

        Spacer(Modifier.height(22.dp))
        // One open with no usage gives "1 open today". Three opens with usedMin 45 gives "3 opens
        // today · " followed by fmtMin(45) and " used".
        val usedStr = buildString {
            append("$opensCount open${if (opensCount == 1) "" else "s"} today")
            if (usedMin >= 0) append(" · ${fmtMin(usedMin)} used")
        }
        Text(
            usedStr,
            color = pal.onAccent.copy(alpha = .85f),
            fontSize = 15.sp
        )
        if (overBudget) {
            Spacer(Modifier.height(6.dp))
            Text(
                "You've used today's budget, so Sloth is pausing a little longer.",
                color = pal.onAccent,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }

        Spacer(Modifier.height(22.dp))
        Text(
            "What's it for right now?",
            color = pal.onAccent,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(10.dp))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Tapping the selected pill clears the reason back to empty, so at most one reason is
            // picked at a time.
            REASONS.forEach { r ->
                Pill(
                    text = r,
                    selected = reason == r,
                    emphasized = true,
                    onClick = { reason = if (reason == r) "" else r }
                )
            }
        }

        // The weight takes up the leftover height, which pushes both buttons to the bottom of the
        // screen.
        Spacer(Modifier.weight(1f))
        // The label shows the countdown first and switches to the over-budget wording only after
        // it ends. With no pill picked, the open callback gets "No reason picked".
        Pill(
            text = when {
                secLeft > 0 -> "Breathe… $secLeft"
                overBudget -> "Open anyway for ${store.allowMin} minutes"
                else -> "Open for ${store.allowMin} minutes"
            },
            modifier = Modifier.fillMaxWidth(),
            selected = true,
            enabled = secLeft == 0,
            emphasized = true,
            onClick = { onOpen(reason.ifEmpty { "No reason picked" }) }
        )
        Spacer(Modifier.height(10.dp))
        // This button has no enabled condition, so it works even during the countdown. With no
        // pill picked, it reports "Changed my mind".
        Pill(
            text = "Not now, take me home",
            modifier = Modifier.fillMaxWidth(),
            emphasized = true,
            onClick = { onHome(reason.ifEmpty { "Changed my mind" }) }
        )
    }
}

/**
 * The pills appear in this list's order.
 */
val REASONS = listOf("Reply to someone", "Look something up", "Post something", "Just bored", "Habit")
