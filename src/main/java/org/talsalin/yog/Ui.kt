/*
 * Defines colour palettes, a fixed list of seven themes, a lookup by name and a few shared
 * composables styled from the current palette. YogTheme maps a palette onto Material colour roles,
 * but YCard, Label and Pill read LocalPal instead, so they follow whatever palette a caller
 * provides there and fall back to the first theme otherwise. calm derives a grey copy of any
 * palette, so it works for every theme without a second table.
 */
package org.talsalin.yog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A colour theme; [tint] is the soft accent behind highlighted cards. */
data class Pal(
    val name: String,
    val bg: Color,
    val card: Color,
    val line: Color,
    val ink: Color,
    val soft: Color,
    val accent: Color,
    val onAccent: Color,
    val tint: Color,
    val dark: Boolean = false,
) {
    /** The same palette in greys, for calm mode once the budget is used. */
    fun calm(): Pal {
        // Each colour is reduced to a weighted sum of its channels, and the weights add up to 1.
        // Pure white stays white at 1.0 and pure red becomes a grey of 0.299. Alpha is carried
        // over unchanged.
        fun Color.grey() = (0.299f * red + 0.587f * green + 0.114f * blue).let { Color(it, it, it, alpha) }
        // copy leaves name and dark as they were, so a calm Dusk still reports itself as dark.
        return copy(
            bg = bg.grey(), card = card.grey(), line = line.grey(), ink = ink.grey(), soft = soft.grey(),
            accent = accent.grey(), onAccent = onAccent.grey(), tint = tint.grey(),
        )
    }
}

/**
 * Arguments are positional in the order bg, card, line, ink, soft, accent, onAccent, tint, and
 * only Dusk sets dark. The first entry, Maroon, is the fallback for both LocalPal and palFor.
 */
val THEMES = listOf(
    Pal("Maroon",    Color(0xFFFBF5EC), Color(0xFFFFFFFF), Color(0xFFE7D7C4), Color(0xFF3B1A20), Color(0xFF7A5A5F), Color(0xFF6E1F2E), Color(0xFFFBF5EC), Color(0xFFF3E4DA)),
    Pal("Forest",    Color(0xFFF4F6EF), Color(0xFFFFFFFF), Color(0xFFD9E0CF), Color(0xFF1F2B22), Color(0xFF55645A), Color(0xFF2F5D50), Color(0xFFF4F6EF), Color(0xFFE2EBDF)),
    Pal("Ocean",     Color(0xFFF1F5F8), Color(0xFFFFFFFF), Color(0xFFD3DEE7), Color(0xFF17283A), Color(0xFF52657A), Color(0xFF2D5A86), Color(0xFFF1F5F8), Color(0xFFDDE8F2)),
    Pal("Plum",      Color(0xFFF7F1F6), Color(0xFFFFFFFF), Color(0xFFE5D6E2), Color(0xFF2E1A2C), Color(0xFF6E5A6B), Color(0xFF6B2F64), Color(0xFFF7F1F6), Color(0xFFEFE1EC)),
    Pal("Sand",      Color(0xFFF8F2E6), Color(0xFFFFFCF6), Color(0xFFE6D9C0), Color(0xFF3A2E1C), Color(0xFF6F604A), Color(0xFF8A5A1E), Color(0xFFFFFCF6), Color(0xFFF1E5CD)),
    Pal("Paper",     Color(0xFFFFFFFF), Color(0xFFFFFFFF), Color(0xFFBDBDBD), Color(0xFF222222), Color(0xFF555555), Color(0xFF222222), Color(0xFFFFFFFF), Color(0xFFEEEEEE)),
    Pal("Dusk",      Color(0xFF2B1A22), Color(0xFF3A2530), Color(0xFF55394A), Color(0xFFF6ECE6), Color(0xFFCDB3BD), Color(0xFFE8B4A6), Color(0xFF2B1A22), Color(0xFF462C38), dark = true),
)

/**
 * A static local makes every reader under a provider recompose when the provided palette changes.
 * That suits a value that changes rarely, such as the theme.
 */
val LocalPal = staticCompositionLocalOf { THEMES[0] }

val Serif = FontFamily.Serif

/**
 * The match ignores case, so "ocean" finds Ocean. An unknown name such as "Teal" falls back to
 * Maroon rather than failing.
 */
fun palFor(name: String) = THEMES.firstOrNull { it.name.equals(name, true) } ?: THEMES[0]

@Composable
fun YogTheme(pal: Pal, content: @Composable () -> Unit) {
    // lightColorScheme is used even for Dusk, because the dark flag is not consulted here. Roles
    // not listed keep that scheme's defaults, and secondary simply repeats primary.
    val scheme = lightColorScheme(
        primary = pal.accent,
        onPrimary = pal.onAccent,
        secondary = pal.accent,
        onSecondary = pal.onAccent,
        background = pal.bg,
        onBackground = pal.ink,
        surface = pal.card,
        onSurface = pal.ink,
        surfaceVariant = pal.tint,
        onSurfaceVariant = pal.soft,
        outline = pal.line,
    )
    MaterialTheme(colorScheme = scheme, content = content)
}

/**
 * Sloth picture: awake=true shows the open-eyed, smiling drawable,
 * otherwise the calm, eyes-closed one.
 */
@Composable
fun Sloth(size: Dp, modifier: Modifier = Modifier, awake: Boolean = false) {
    // The description differs per state so screen readers report which picture is shown. The size
    // is applied after the caller's modifier.
    Image(
        painter = painterResource(if (awake) R.drawable.sloth_awake else R.drawable.sloth_sleep),
        contentDescription = if (awake) "Sloth, awake and smiling" else "Sloth, eyes closed and calm",
        modifier = modifier.size(size),
    )
}

@Composable
fun YCard(
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val pal = LocalPal.current
    // The clip comes before background so the fill is rounded. Padding comes last so content sits
    // inside the fill and border. Highlighted cards drop the border and rely on the tint alone.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(if (highlighted) pal.tint else pal.card)
            .then(if (highlighted) Modifier else Modifier.border(1.dp, pal.line, RoundedCornerShape(18.dp)))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        content = content,
    )
}

@Composable
fun Label(text: String, modifier: Modifier = Modifier, color: Color? = null) {
    val pal = LocalPal.current
    // Kotlin's uppercase() ignores the device locale, so labels capitalise the same everywhere.
    // When color is null, the palette's soft colour is used.
    Text(
        text.uppercase(),
        modifier = modifier.padding(bottom = 6.dp),
        color = color ?: pal.soft,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp,
    )
}

/**
 * Pill button.
 *
 * [emphasized] draws onAccent text inside a faded onAccent outline; together
 * with [selected] the colours are inverted (onAccent fill, accent text).
 */
@Composable
fun Pill(
    text: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    emphasized: Boolean = false,
    onClick: () -> Unit,
) {
    // The 44dp minimum height keeps a usable touch target. clickable follows clip so the ripple
    // stays rounded. Padding follows clickable so the whole pill, padding included, accepts taps.
    val pal = LocalPal.current
    val fill = when {
        selected && emphasized -> pal.onAccent
        selected -> pal.accent
        else -> Color.Transparent
    }
    // emphasized + selected: inverted fill + accent text
    val textColor = when {
        selected && emphasized -> pal.accent
        // An emphasized pill that is not selected gets onAccent text on a transparent fill. A
        // plain unselected pill gets accent text.
        selected || emphasized -> pal.onAccent
        else -> pal.accent
    }
    // emphasized pills get a faded onAccent outline
    val outline = if (emphasized) pal.onAccent.copy(alpha = 0.6f) else pal.line
    // disabled pills fade their fill and their text separately
    Box(
        modifier = modifier
            .defaultMinSize(minHeight = 44.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(if (!enabled) fill.copy(alpha = 0.4f) else fill)
            .then(if (selected) Modifier else Modifier.border(1.dp, outline, RoundedCornerShape(22.dp)))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Text fades to alpha 0.5 when disabled, while the fill fades to 0.4, so the label stays a
        // little stronger than its background.
        Text(
            text,
            color = if (!enabled) textColor.copy(alpha = 0.5f) else textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
