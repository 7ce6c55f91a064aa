/*
 * Shows a tip's text in the column and, below it, an accent-coloured line with the win count,
 * added only when the count is positive.
 */
package org.talsalin.yog

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class LookScreenTipCard(private val pal: Pal, private val tip: String, private val wins: Int) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(tip, color = pal.ink, fontSize = 15.sp, lineHeight = 21.sp)
        // A count of zero or below leaves out the wins line entirely.
        if (wins > 0) {
            // The suffix follows the count: 1 gives "1 win", 3 gives "3 wins".
            Text(
                "You also logged $wins win${if (wins == 1) "" else "s"} this week.", color = pal.accent,
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 8.dp))
        }
    }
}
