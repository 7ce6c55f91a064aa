/*
 * Renders a small muted note as a lazy-list item, colored by the shared Pal.
 */
package org.talsalin.yog

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class FooterItem(private val pal: Pal) {
    @Composable
    fun LazyItemScope.invoke() {
        Text(
            "Everything here stays on this phone. Export a CSV any time to keep a copy.",
            fontSize = 13.sp, color = pal.soft, modifier = Modifier.padding(bottom = 30.dp))
    }
}
