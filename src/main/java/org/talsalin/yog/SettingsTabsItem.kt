/*
 * Draws the settings tab switcher as two pills bound to one MutableState. A tap writes "home" or
 * "pause" into it, which recomposes every reader of that state.
 */
package org.talsalin.yog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.SettingsTabsItem(tab: MutableState<String>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Selection is an exact string match, so any other value leaves both pills unselected.
        Pill("Home apps", selected = tab.value == "home") { tab.value = "home" }
        Pill("Paused apps", selected = tab.value == "pause") { tab.value = "pause" }
    }
}
