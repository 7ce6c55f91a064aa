/*
 * Draws one app row for ordering the home list: a bold label, then up, down and remove buttons.
 * Each button gets its own action object bound to the store and this row's app.
 */
package org.talsalin.yog

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class SettingsItemRow(val items: List<AppInfo>, val pal: Pal, val store: Store ){
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // The index must be valid for items, or this throws.
        val info = items[index]

        Row(verticalAlignment = Alignment.CenterVertically) {
            // A weight of 1f lets the label take the width the three buttons leave, which pushes
            // the buttons to the end of the row.
            Text(
                info.label, modifier = Modifier.weight(1f), color = pal.ink,
                fontWeight = FontWeight.SemiBold, fontSize = 17.sp,
            )
            // Each action is built from this row's app, so a tap acts on that app in the store.
            Arrow(Icons.Filled.KeyboardArrowUp, "Move up", MoveUpAction(store, info))
            Arrow(Icons.Filled.KeyboardArrowDown, "Move down", MoveDownAction(store, info))
            Arrow(Icons.Filled.Close, "Remove", RemoveAction(store, info))
        }
    }

}
