/*
 * Shows a fixed hint line in the settings list, in the palette's soft color at 13sp.
 */
package org.talsalin.yog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class SettingsHintItem(private val pal: Pal) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Text(
            "Up to 8 apps show on your home screen. Use the arrows to change the order.", color = pal.soft, fontSize = 13.sp,
        )
    }
}
