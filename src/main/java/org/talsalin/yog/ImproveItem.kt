/*
 * Shows one day's "improve" entries in a card, each deletable, with an input that adds more.
 */
package org.talsalin.yog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ImproveItem(private val store: Store, private val d: String) {
    @Composable
    fun LazyItemScope.invoke() {
        YCard {
            Label("What can improve")
            // Filters the store's full entry list on every recomposition and keeps only entries
            // whose day equals d exactly.
            store.entries.filter { it.type == "improve" && it.day == d }
                .forEach { e -> Line(e.text) { store.removeEntry(e.id) } }
            AddLine("One thing to do differently") { store.addEntry("improve", it) }
        }
    }
}
