/*
 * Shows the given wins in a highlighted card with an accent-colored label, a delete action on
 * each, and an input that adds type "win".
 */
package org.talsalin.yog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class WinsItem(private val pal: Pal, private val wins: List<Entry>, private val store: Store) {
    @Composable
    fun LazyItemScope.invoke() {
        YCard(highlighted = true) {
            Label("A win today", color = pal.accent)
            wins.forEach { e -> Line(e.text) { store.removeEntry(e.id) } }
            AddLine("What went well, even a small thing?") { store.addEntry("win", it) }
        }
    }
}
