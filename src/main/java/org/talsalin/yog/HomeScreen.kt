/*
 * Draws a launcher home screen from a Store, the app list and the usage figures the caller passes
 * in. Its only local state is a clock that ticks each second, a flag that opens the intention
 * editor, and a latch for the swipe gesture. Favourites come from store.favorites, matched to apps
 * by package name. Navigation goes out through the callbacks and the Apps helpers: an upward drag,
 * the search pill and one dock button all call onDrawer. The intention editor is an AlertDialog
 * drawn after the main column while editing is true, and it writes through store.saveIntention.
 */
package org.talsalin.yog

import android.text.format.DateFormat
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

// Home: date header, big serif clock, intention card, sloth status, favourite apps, search pill and dock.
@Composable
fun HomeScreen(
    store: Store,
    apps: List<AppInfo>,
    usedMin: Long,
    slothOn: Boolean,
    overBudget: Boolean,
    onOpen: (AppInfo) -> Unit,
    onDrawer: () -> Unit,
    onSettings: () -> Unit,
    onSpace: () -> Unit,
) {
    val pal = LocalPal.current
    val ctx = LocalContext.current
    // LaunchedEffect(Unit) starts one loop when HomeScreen enters composition and cancels it when
    // HomeScreen leaves. Each tick replaces now and recomposes, so a new minute shows within about
    // a second.
    var now by remember { mutableStateOf(LocalDateTime.now()) }
    LaunchedEffect(Unit) {
        while (true) {
            now = LocalDateTime.now()
            delay(1000)
        }
    }
    // This is read on each composition, so a change to the system's 24-hour setting takes effect
    // on the next tick. For 14:05 the clock shows "14:05" in 24-hour mode and "2:05" otherwise,
    // with no AM/PM marker.
    val h24 = DateFormat.is24HourFormat(ctx)
    var editing by remember { mutableStateOf(false) }

    // associateBy keeps the last app for a repeated package. Favourites with no matching app are
    // dropped, and the rest keep the order of store.favorites.
    val byPkg = apps.associateBy { it.pkg }
    val favs = store.favorites.mapNotNull { byPkg[it] }
    // Swipe up anywhere on home opens the app drawer.
    var swiped by remember { mutableStateOf(false) }

    Column(
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .pointerInput(Unit) {
                // swiped is cleared at the start of each drag. dy is the pixel change of a single
                // move event, and negative means upward. onDrawer fires at most once per gesture,
                // and only when one event moves more than 25 px up, not when a drag adds up to
                // that distance in small steps.
                detectVerticalDragGestures(
                    onDragStart = { swiped = false },
                    onVerticalDrag = { _, dy ->
                        if (dy < -25f && !swiped) {
                            // The latch is set before the callback so later events in the same
                            // drag cannot call onDrawer again.
                            swiped = true
                            onDrawer()
                        }
                    }
                )
            }
            .padding(horizontal = 28.dp, vertical = 20.dp)
    ) {
        // header
        Row(verticalAlignment = Alignment.CenterVertically) {
            // This uses the default locale. A Tuesday in March renders as "Tuesday, Mar 4" and is
            // then upper-cased to "TUESDAY, MAR 4".
            val dFmt = DateTimeFormatter.ofPattern("EEEE, MMM d")
            Text(
                now.format(dFmt).uppercase(), Modifier.weight(1f),
                color = pal.soft, fontSize = 14.sp, letterSpacing = 1.sp
            )
            // The icon's description is null because the Box's semantics already give the 44dp
            // touch target the label "Settings".
            Box(
                Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onSettings)
                    .semantics { contentDescription = "Settings" },
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Filled.Settings, null, tint = pal.soft) }
        }

        // big serif clock
        val timeFmt = DateTimeFormatter.ofPattern(if (h24) "HH:mm" else "h:mm")
        Text(
            now.format(timeFmt), color = pal.accent,
            fontSize = 88.sp, fontFamily = Serif, fontWeight = FontWeight.Light, lineHeight = 92.sp
        )

        Spacer(Modifier.height(16.dp))

        // intention card: tap to edit today's intention
        YCard(Modifier.clickable { editing = true }) { IntentionCardContent(store, pal) }

        Spacer(Modifier.height(14.dp))

        // sloth status
        Row(verticalAlignment = Alignment.CenterVertically) {
            Sloth(size = 44.dp, awake = !overBudget)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // The value is clamped so it never goes negative. With a 90-minute budget, 35
                // minutes used leaves 55, shown as "55m". 100 minutes used leaves 0.
                val remaining = (store.budgetMin - usedMin).coerceAtLeast(0)
                // The branches are checked in order. An empty paused set wins over every other
                // flag. After that, slothOn false gives the count line, so "Sloth pauses 1 app for
                // you." and "3 apps" are the singular and plural forms. overBudget is checked only
                // when slothOn is true.
                val line = when {
                    store.paused.isEmpty() -> "Slow and steady. Pick apps to pause in settings."
                    !slothOn -> "Sloth pauses ${store.paused.size} app${
                        if (store.paused.size == 1) "" else "s"
                    } for you."

                    overBudget -> "Today's budget is used. Calm mode is on."
                    else -> "Slow and steady. ${fmtMin(remaining)} left today."
                }
                Text(line, color = pal.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                if (slothOn && store.paused.isNotEmpty()) {
                    // This is the fraction of the budget used. The divisor is raised to at least 1
                    // to avoid dividing by zero. 45 of 90 minutes gives 0.5, and anything over
                    // budget is held at 1.
                    val p = (usedMin.toFloat() / store.budgetMin.coerceAtLeast(1)).coerceIn(0f, 1f)
                    Box(
                        Modifier
                            .padding(top = 6.dp)
                            .fillMaxWidth()
                            .height(6.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(pal.line)
                    ) {
                        // The accent fill covers fraction p of the 6dp track's width.
                        Box(Modifier.fillMaxWidth(p).fillMaxHeight().background(pal.accent))
                    }
                }
            }
        }

        Spacer(Modifier.height(26.dp))

        // favourite apps, at most eight
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // With no resolvable favourites this hint is the only child, because the loop below
            // has nothing to draw.
            if (favs.isEmpty()) Text(
                "Add your favourite apps in settings.",
                color = pal.soft, fontSize = 16.sp
            )
            // Only the first eight resolved favourites show, so an unresolved entry early in the
            // list lets a later one in. The column takes the leftover height through weight(1f),
            // which pushes the search pill and dock to the bottom.
            favs.take(8).forEach { a ->
                val paused = a.pkg in store.paused
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { onOpen(a) }
                        .padding(vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        a.label,
                        color = if (paused) pal.soft else pal.ink,
                        fontSize = 26.sp,
                        maxLines = 1
                    )
                    // A paused app still opens through onOpen like any other. The only difference
                    // is the soft label colour and this accent marker.
                    if (paused) Text(
                        "  · pause on", color = pal.accent,
                        fontSize = 13.sp, fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // search pill
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(pal.card)
                .border(1.dp, pal.line, RoundedCornerShape(24.dp))
                .clickable(onClick = onDrawer)
                .padding(horizontal = 16.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.Search, null, Modifier.size(18.dp), tint = pal.soft)
            Spacer(Modifier.width(10.dp))
            Text("Search apps, the web, sums", color = pal.soft, fontSize = 15.sp)
        }

        Spacer(Modifier.height(14.dp))

        // dock
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // Phone and Messages go through the Apps helpers with the current context. The other
            // two buttons forward the screen's callbacks.
            Dock(Icons.Filled.Call, "Phone") { Apps.dial(ctx) }
            Dock(Icons.Filled.Email, "Messages") { Apps.messages(ctx) }
            Dock(Icons.Filled.Search, "All apps", onDrawer)
            Dock(Icons.Filled.List, "My Space", onSpace)
        }
    }

    // The dialog sits outside the Column, so it is composed only while editing is true.
    if (editing) {
        // This remember lives inside the if, so its state is dropped when the dialog closes. Each
        // reopening starts from the stored intention, and cancelled edits are lost.
        var text by remember { mutableStateOf(store.todayIntention) }
        // Save writes the text and then closes. Cancel and an outside dismiss only clear editing,
        // so the store stays unchanged.
        AlertDialog(
            onDismissRequest = { editing = false },
            containerColor = pal.card,
            title = { IntentionTitle() },
            text = {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    placeholder = { IntentionPlaceholder() },
                    singleLine = true
                )
            },
            confirmButton = { TextButton(onClick = { store.saveIntention(text); editing = false }) { SaveLabel() } },
            dismissButton = { TextButton(onClick = { editing = false }) { CancelLabel() } }
        )
    }
}

/**
 * A round 52dp dock button. Its label exists only as the semantics description, never as visible
 * text, and the icon itself carries no description.
 */
@Composable
private fun Dock(icon: ImageVector, label: String, onClick: () -> Unit) {
    val pal = LocalPal.current
    Box(
        Modifier
            .size(52.dp)
            .clip(CircleShape)
            .background(pal.card)
            .border(1.dp, pal.line, CircleShape)
            .clickable(onClick = onClick)
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center
    ) { Icon(icon, null, Modifier.size(22.dp), tint = pal.accent) }
}

/**
 * Whole hours come from integer division and the remainder gives minutes. 135 becomes "2h 15m", 60
 * becomes "1h 0m", and 45 becomes "45m". A negative value takes the minutes branch.
 */
fun fmtMin(m: Long): String = if (m >= 60) "${m / 60}h ${m % 60}m" else "${m}m"

/** The intention card's body: today's intention, or an invitation to set one. */
@Composable
fun IntentionCardContent(store: Store, pal: Pal) {
    // This reads store.todayIntention directly, so the card shows whatever the dialog last saved.
    Label("Today's intention")
    val text = store.todayIntention
    // An empty intention shows the invitation in the soft colour. Any other text shows in ink.
    Text(
        text.ifEmpty { "Tap to set one gentle intention for today." },
        color = if (text.isEmpty()) pal.soft else pal.ink,
        fontSize = 18.sp, fontFamily = Serif,
    )
}

/**
 * The dialog's title, placeholder and button labels are split into these small composables so
 * HomeScreen can pass them as slot lambdas.
 */
@Composable
fun IntentionTitle() = Text("Today's intention")

@Composable
fun IntentionPlaceholder() = Text("One thing that matters today")

@Composable
fun SaveLabel() = Text("Save")

@Composable
fun CancelLabel() = Text("Cancel")
