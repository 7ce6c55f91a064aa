/*
 * Renders a single-line search field inside a rounded, bordered card, wired two-way to the shared
 * filter state. Each edit writes the new text straight into filter.value. That value then drives
 * both the field's contents and whether the placeholder shows, so any other reader of that state
 * sees the text as it is typed.
 */
package org.talsalin.yog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SettingsFilterItem(
    private val pal: Pal,
    private val filter: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(pal.card)
                .border(1.dp, pal.line, RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Weight 1f gives the box the row's remaining width, and the placeholder and field are
            // stacked at the top start, so the hint sits exactly where typed text begins.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // The placeholder shows only while the filter is empty, for example before any
                // typing or after the last character is deleted.
                if (filter.value.isEmpty()) Text(text = "Find an app", color = pal.soft, fontSize = 15.sp)
                // The contentDescription gives screen readers the same label as the visible hint,
                // which goes away once text is entered.
                BasicTextField(
                    value = filter.value,
                    onValueChange = { filter.value = it },
                    modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = false) { contentDescription = "Find an app" },
                    textStyle = TextStyle(color = pal.ink, fontSize = 15.sp),
                    singleLine = true,
                    cursorBrush = SolidColor(pal.accent),
                )
            }
        }
    }
}
