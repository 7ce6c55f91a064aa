/*
 * Draws a highlighted card that asks the user to make Yog the default home app. It holds a bold
 * title, a short explanation and one selected pill whose click calls Apps.homeSettings with the
 * held context.
 */
package org.talsalin.yog

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class HomeSettingsItem(private val pal: Pal, private val ctx: Context) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        YCard(highlighted = true) {
            Text(
                text = "Make Yog your home screen",
                color = pal.ink,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "Pick Yog as your default home app. You can switch back any time.",
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 6.dp),
                color = pal.soft,
                fontSize = 14.sp,
            )
            // The click lambda is remembered with ctx as its key, so recomposition reuses the same
            // instance and a new one is built only when the context changes.
            val onClick: () -> Unit = remember(ctx) { { Apps.homeSettings(ctx) } }
            Pill("Open home settings", selected = true, onClick = onClick)
        }
    }
}
