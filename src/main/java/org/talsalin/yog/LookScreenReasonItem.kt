/*
 * Lays out the reason card inside a plain YCard as one lazy-list item, passing the reasons and
 * palette through unchanged.
 */
package org.talsalin.yog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class LookScreenReasonItem(
    private val reasons: List<Map.Entry<String, Int>>,
    private val pal: Pal,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        YCard {
            LookScreenReasonCard(reasons = reasons, pal = pal).run { invoke() }
        }
    }
}
