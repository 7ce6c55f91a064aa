/*
 * Builds the settings screen and first-run onboarding screen, plus small shared row and button
 * composables used by them. SettingsScreen lays everything out as one LazyColumn: header, an
 * optional default-home prompt, limits, theme, permissions, a tab switch, then the favourites
 * (home tab) or a hint, a filter field and the filtered app rows. The selected tab and filter text
 * live in remembered MutableState objects that are handed whole to child items, so a write from
 * any of them recomposes the list here. Onboarding's Start calls store.finishOnboarding.
 */
package org.talsalin.yog

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SettingsScreen(store: Store, apps: List<AppInfo>, hasUsage: Boolean, onClose: () -> Unit) {
    val pal = LocalPal.current
    val ctx = LocalContext.current
    // Starts on "home". The MutableState itself goes to SettingsTabsItem and SettingsItemCheckRow,
    // while the delegated tab value is read here to pick which rows to emit.
    val tabState = remember { mutableStateOf("home") }
    val tab by tabState
    // Filter text begins empty, which shows every app; SettingsFilterItem receives the
    // MutableState and the list below reads the value.
    val filterState = remember { mutableStateOf("") }
    val filter by filterState
    // The result callback is empty. Whether the permission is held is read separately into
    // haveNotif rather than taken from this result.
    val notifLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Below API 33 notifications need no runtime permission, so they count as granted there.
    val haveNotif = Build.VERSION.SDK_INT < 33 ||
        ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    // Lookup from package name to app; if two entries share a package, associateBy keeps the last
    // one.
    val byPkg = apps.associateBy { it.pkg }

    // Insets padding keeps rows clear of the status bar, navigation bar and cutouts.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(pal.bg).clickable(enabled = false) { }
            .windowInsetsPadding(WindowInsets.safeDrawing),
        contentPadding = PaddingValues(horizontal = 22.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            // Header.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Settings", color = pal.ink, fontSize = 26.sp, fontFamily = Serif,
                    modifier = Modifier.weight(1f))
                Arrow(Icons.Filled.Close, "Close settings", onClick = onClose)
            }
        }

        // The prompt to become the home app appears only while another launcher is the default.
        if (!Apps.isDefaultHome(ctx)) item { HomeSettingsItem(pal, ctx)(this) }

        item { SettingsLimitsItem(store, pal) }
        item { ColourThemeItem(store, pal).run { invoke() } }
        item { SettingsPermissionsItem(hasUsage, pal, ctx, haveNotif, notifLauncher) }

        item { SettingsTabsItem(tabState) }

        if (tab == "home") {
            item { SettingsHintItem(pal)(this) }
            // Favourites keep the order stored in store.favorites; packages missing from apps are
            // dropped by mapNotNull.
            val favs = store.favorites.mapNotNull { byPkg[it] }
            // The "fav" prefix keeps these keys apart from the app-row keys below. For example,
            // package a.b gives "fava.b" here and "homea.b/<activity>" below, and LazyColumn needs
            // every key to be distinct.
            items(favs.size, key = { "fav" + favs[it].pkg }) {
                SettingsItemRow(favs, pal, store)(this, it)
            }
        } else {
            item { AllAppsLabel(pal) }
        }

        item { SettingsFilterItem(pal, filterState)(this) }

        // Blank filter shows every app. Otherwise the filter is trimmed and matched
        // case-insensitively inside the label, so " map " matches "Maps".
        val list = apps.filter { filter.isBlank() || it.label.contains(filter.trim(), ignoreCase = true) }
        // The key includes the tab, so switching tabs yields fresh keys. It also includes the
        // activity, so a package with two launcher activities gets two distinct rows.
        items(list.size, key = { "$tab${list[it].pkg}/${list[it].activity}" }) {
            SettingsItemCheckRow(list, store, tabState, pal)(this, it)
        }

        item { SettingsFooter(pal)(this) }
    }
}

/**
 * Emits one Pill per option, marked selected when it equals value; if value is not among options,
 * none is selected. Tapping a pill passes its option to onPick.
 */
@Composable
fun Choices(options: List<Int>, value: Int, label: (Int) -> String, onPick: (Int) -> Unit) =
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        options.forEach { v -> Pill(label(v), selected = v == value) { onPick(v) } }
    }

// A settings row: label plus a switch; tapping anywhere on the row flips it.
@Composable
fun Toggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    val pal = LocalPal.current
    // The clickable comes before the padding, so the padded area is also part of the tap target.
    Row(
        Modifier.fillMaxWidth().clickable { onChange(!checked) }.padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = pal.ink, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        // The switch reports through the same onChange, so a tap on the switch and a tap on the
        // row behave alike.
        Switch(checked, onCheckedChange = onChange, colors = SwitchDefaults.colors(
            checkedThumbColor = pal.onAccent, checkedTrackColor = pal.accent,
            uncheckedThumbColor = pal.card, uncheckedTrackColor = pal.line, uncheckedBorderColor = pal.line))
    }
}

@Composable
fun Arrow(icon: ImageVector, description: String, onClick: () -> Unit) {
    val pal = LocalPal.current
    Box(
        Modifier.size(40.dp).clip(CircleShape).clickable(onClick = onClick)
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) { Icon(icon, null, tint = pal.soft) }
}

// First-run intro: greets you, offers one-tap "make it your home", and finishes onboarding on "Start".
@Composable
fun Onboarding(store: Store, apps: List<AppInfo>, onSettings: () -> Unit) {
    val pal = LocalPal.current
    val ctx = LocalContext.current
    Column(
        Modifier.fillMaxSize().background(pal.bg).clickable(enabled = false) { }
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center,
    ) {
        Sloth(size = 140.dp)
        Spacer(Modifier.height(20.dp))
        Text("Hi, I'm Sloth.", color = pal.accent, fontSize = 34.sp, fontFamily = Serif)
        Spacer(Modifier.height(10.dp))
        Text(
            "Yog is a calm home screen. I'll ask you to take one slow breath before the apps that eat your time, and keep your to-dos, wins and ideas one swipe away.",
            color = pal.ink, fontSize = 16.sp, textAlign = TextAlign.Center, lineHeight = 23.sp,
        )
        Spacer(Modifier.height(10.dp))
        Text("Free, no ads, no sign-in. Nothing leaves your phone.",
            color = pal.soft, fontSize = 14.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(26.dp))
        // Shown as the selected pill to mark it as the main action; a tap calls Apps.homeSettings
        // with the current context.
        Pill("Make Yog my home screen", modifier = Modifier.fillMaxWidth(), selected = true) { Apps.homeSettings(ctx) }
        Spacer(Modifier.height(10.dp))
        Pill("Pick my apps", modifier = Modifier.fillMaxWidth(), onClick = onSettings)
        Spacer(Modifier.height(10.dp))
        // Plain text used as a button. It is clipped before clickable so the ripple stays rounded,
        // and the padding added after clickable lies inside the tap area.
        Text(
            "Start",
            color = pal.accent, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.clip(RoundedCornerShape(12.dp))
                .clickable { store.finishOnboarding() }.padding(horizontal = 24.dp, vertical = 12.dp),
        )
    }
}

/** The hint above the paused-apps list. */
@Composable
fun AllAppsLabel(pal: Pal) =
    Text("Checked apps make you take a slow breath with Sloth before they open.", color = pal.soft, fontSize = 13.sp)
