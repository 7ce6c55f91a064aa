/*
 * Shows the given idea entries in a card, each deletable by id, with an input that saves new text
 * as type "idea".
 */
package org.talsalin.yog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class IdeasItem(private val ideas: List<Entry>, private val store: Store) {
    @Composable
    fun LazyItemScope.invoke() {
        YCard {
            Label("Idea log")
            // The meta text drops the first five characters of the day string, and it throws if
            // that string is shorter.
            ideas.forEach { e -> Line(e.text, meta = e.day.substring(5)) { store.removeEntry(e.id) } }
            AddLine("Catch an idea before it floats off") { store.addEntry("idea", it) }
        }
    }
}
