/*
 * Renders a settings card that lists every entry of THEMES as a tappable tile previewing that
 * theme's background, line and accent colours. Tapping a tile passes the theme's name to
 * store.pickTheme. The tile whose name matches the palette resolved from store.theme gets the
 * thicker accent border. Tile borders and labels use the current palette pal, while the swatches
 * use each theme's own colours.
 */
package org.talsalin.yog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ColourThemeItem(
    private val store: Store,
    private val pal: Pal,
) {
    /**
     * FlowRow needs the experimental layout opt-in. As an operator extension on LazyItemScope,
     * this can be called from inside a lazy list item block.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun LazyItemScope.invoke() {
        YCard {
            Label("Colour theme")
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Tiles are matched by name, not by object, so any THEMES entry that shares the
                // resolved palette's name is highlighted. palFor(store.theme) is evaluated again
                // for each tile.
                THEMES.forEach { t ->
                    val selected = palFor(store.theme).name == t.name
                    // clip comes before clickable so the press feedback follows the 14dp rounded
                    // corners. padding comes last so the 10dp inset sits inside the border. A
                    // selected tile gets a 2dp accent border, the others a 1dp line border.
                    Column(
                        Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .clickable { store.pickTheme(t.name) }
                            .border(
                                if (selected) 2.dp else 1.dp,
                                if (selected) pal.accent else pal.line,
                                RoundedCornerShape(14.dp),
                            )
                            .padding(10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The background swatch is outlined in the theme's own line colour,
                            // while the accent swatch beside it has no outline.
                            Box(
                                Modifier
                                    .size(22.dp)
                                    .clip(CircleShape)
                                    .background(t.bg)
                                    .border(1.dp, t.line, CircleShape)
                            )
                            Box(
                                Modifier
                                    .padding(start=4.dp)
                                    .size(22.dp)
                                    .clip(CircleShape)
                                    .background(t.accent)
                            )
                        }
                        // The name is drawn in the current palette's ink colour, not in theme t's
                        // colours.
                        Text(t.name, Modifier.padding(top = 6.dp), color = pal.ink, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}
