/*
 * Renders the limits card of the settings list. Each control reads one value from Store and passes
 * every change straight to the matching Store setter, so the card keeps no state of its own and
 * shows whatever Store holds at the next recomposition.
 */
package org.talsalin.yog

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

@Composable
fun LazyItemScope.SettingsLimitsItem(store: Store, pal: Pal) {
    YCard {
        Label("Daily budget for paused apps")
        Text(
            fmtMin(store.budgetMin) + " a day",
            color = pal.ink,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The range 15 to 240 with 14 inner steps gives 16 stops, each 15 minutes apart. For
        // example, a thumb value of 29.8 becomes 29.8 / 15 = 1.99, which rounds to 2 and is stored
        // as 30.
        Slider(
            value = store.budgetMin.toFloat(),
            // Round to the nearest 15-minute step, as the thumb's value can fall just short of it
            onValueChange = { store.setBudget((it / 15).roundToInt() * 15) },
            valueRange = 15f..240f,
            steps = 14,
            colors =
                SliderDefaults.colors(
                    thumbColor = pal.accent,
                    activeTrackColor = pal.accent,
                    inactiveTrackColor = pal.line,
                ),
        )

        Label("Pause length")
        // Pause lengths are in seconds and are labelled "5s", "8s" and so on. store.pauseSec marks
        // the current choice, and a tap calls setPause with the chosen number.
        Choices(listOf(5, 8, 12, 20), store.pauseSec, { "${it}s" }) { store.setPause(it) }

        Spacer(Modifier.height(10.dp))
        Label("Minutes before Sloth's reminder")
        // Same pattern as the pause row, but in minutes: the chosen value goes to setAllow and is
        // labelled "2 min" and so on.
        Choices(listOf(2, 5, 10, 15), store.allowMin, { "$it min" }) { store.setAllow(it) }

        Spacer(Modifier.height(10.dp))
        Toggle("Calm grayscale when the budget is used", store.calmWhenOver) { store.setCalm(it) }
        Toggle("Carry unfinished to-dos to the next day", store.carry) { store.changeCarry(it) }
    }
}
