/*
 * Lists the given notes in a card with delete actions and an input that saves new entries as type
 * "note".
 */
package org.talsalin.yog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class NotesItem(private val notes: List<Entry>, private val store: Store) {
    @Composable
    fun LazyItemScope.invoke() {
        YCard {
            Label("Quick notes")
            // As with ideas, the meta text shows the day from its sixth character onward.
            notes.forEach { e -> Line(e.text, meta = e.day.substring(5)) { store.removeEntry(e.id) } }
            AddLine("Write anything") { store.addEntry("note", it) }
        }
    }
}
