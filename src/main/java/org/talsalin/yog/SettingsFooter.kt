/*
 * Shows a fixed footer note in small, soft-coloured text with 24dp of vertical padding, saying the
 * app is free, has no ads or sign-in, and keeps everything on the phone.
 */
package org.talsalin.yog

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SettingsFooter(private val pal: Pal) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Text(
            text = "Yog is free, with no ads and no sign-in. Everything stays on this phone.\nMade by Tamsin Brook.",
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 24.dp),
            color = pal.soft,
            fontSize = 13.sp,
        )
    }
}
