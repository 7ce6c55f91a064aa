/*
 * Draws one app in a settings list as a checkbox and label, with the whole row as the single tap
 * target. The app is picked by index, and the shared tab state decides which store set gives the
 * check mark. The click handler is built fresh on each composition from the mark shown at that
 * moment.
 */
package org.talsalin.yog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

class SettingsItemCheckRow(val items: List<AppInfo>, val store: Store, val tab: MutableState<String>, val pal: Pal){
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // The index must be valid for items, or this throws.
        val info = items[index]
        // On the home tab the box marks favorites, otherwise paused apps
        val checked = if (tab.value == "home") info.pkg in store.favorites
        else info.pkg in store.paused
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().clickable(onClick = FavoriteToggle(checked, store, info, tab)),
        ) {
            Checkbox(
                checked = checked,
                onCheckedChange = null,
                colors = CheckboxDefaults.colors(
                    checkedColor = pal.accent, uncheckedColor = pal.soft, checkmarkColor = pal.onAccent,
                ),
            )
            Text(info.label, color = pal.ink, fontSize = 16.sp )
        }

    }

}
