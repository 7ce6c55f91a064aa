/*
 * Draws a card that lists pause reasons, one row per reason with its count, in the order the list
 * arrives. It does not sort or count anything itself. Because the composable is an extension on
 * ColumnScope, its label and rows stack into the caller's column. All colours come from the given
 * pal.
 */
package org.talsalin.yog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Each pause reason of the week with its count, in the order given. */
class LookScreenReasonCard(private val reasons: List<Map.Entry<String, Int>>, private val pal: Pal) {
    @Composable
    operator fun ColumnScope.invoke() {
        Label("Why you reached for a paused app")
        // An empty list gets a placeholder line, and the forEach below then draws no rows.
        if (reasons.isEmpty()) Text("No pauses yet this week.", color = pal.soft, fontSize = 14.sp)
        reasons.forEach { (reason, count) ->
            Row(Modifier.padding(vertical = 3.dp)) {
                // Weight 1f gives the reason all the leftover width, which pushes the count to the
                // right end of the row.
                Text(reason, Modifier.weight(1f), color = pal.ink, fontSize = 15.sp)
                Text("$count", color = pal.accent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
