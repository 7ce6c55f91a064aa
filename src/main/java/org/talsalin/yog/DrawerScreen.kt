/*
 * Renders a full-screen app drawer in which typed text filters the given apps by label, is passed
 * to Calc.eval, and otherwise offers a web search through Apps.webSearch. DrawerScreen keeps the
 * query in remembered state and recomputes the filtered list and the Calc result on every
 * recomposition. The Go key and the list rows both read those two values, so they stay in step.
 * Each app is drawn by AppRow: a tap calls onOpen, and a long press opens a menu that toggles the
 * package in Store's favorites or paused sets or calls Apps.appDetails. The screen calls onClose
 * itself after starting a web search.
 */
package org.talsalin.yog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The app drawer: a search field and the app list. */
@Composable
fun DrawerScreen(
    apps: List<AppInfo>,
    store: Store,
    onOpen: (AppInfo) -> Unit,
    onClose: () -> Unit,
) {
    val pal = LocalPal.current
    val context = LocalContext.current
    var query by remember { mutableStateOf("") }
    val focus = remember { FocusRequester() }
    // Keying the effect on Unit means it starts only when the drawer enters composition, so
    // typing, which recomposes the screen, does not request focus again.
    LaunchedEffect(Unit) {
        // Focus the search field once; failures are ignored.
        try {
            focus.requestFocus()
        } catch (e: Exception) {
        }
    }

    // A blank query shows every app. Otherwise the match is a case-insensitive substring test on
    // the trimmed query, so " cam " matches "Camera". It is recomputed on each keystroke.
    val filtered = if (query.isBlank()) apps
    else apps.filter { it.label.contains(query.trim(), ignoreCase = true) }
    // A non-null result adds a result row at the top and turns off both the web-search row and the
    // web search from the Go key. The untrimmed query is passed here.
    val calc = Calc.eval(query)

    Column(
        Modifier
            .fillMaxSize()
            .background(pal.bg)
            .clickable(enabled = false, onClick = {})
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .imePadding()
            .padding(horizontal = 22.dp, vertical = 16.dp),
    ) {
        // Field + close pinned to the top; results below.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(24.dp))
                    .background(pal.card)
                    .border(1.dp, pal.line, RoundedCornerShape(24.dp))
                    .padding(horizontal = 16.dp, vertical = 13.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Filled.Search, null, Modifier.size(18.dp),
                    tint = pal.soft,
                )
                Spacer(Modifier.width(10.dp))
                Box(Modifier.weight(1f)) {
                    // The hint is drawn in the same Box beneath the text field and appears only
                    // while the query is completely empty. A query of spaces hides the hint but
                    // still counts as blank below.
                    if (query.isEmpty()) Text("Search apps, the web, sums", color = pal.soft, fontSize = 16.sp)
                    // On Go, a single match is opened even when the query is blank and only one
                    // app was passed in. Otherwise a non-blank query with no Calc result is
                    // searched on the web and the drawer is closed. In the remaining cases, such
                    // as several matches alongside a Calc result, Go does nothing.
                    BasicTextField(
                        value = query,
                        onValueChange = { query = it },
                        singleLine = true,
                        textStyle = TextStyle(color = pal.ink, fontSize = 16.sp),
                        cursorBrush = SolidColor(pal.accent),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                        keyboardActions = KeyboardActions(onGo = {
                            if (filtered.size == 1) onOpen(filtered[0])
                            else if (query.isNotBlank() && calc == null) {
                                Apps.webSearch(context, query.trim())
                                onClose()
                            }
                        }),
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focus)
                            .semantics { contentDescription = "Search" },
                    )
                }
            }
            // The 44dp circle gives the close icon a larger touch target than the icon itself. It
            // only calls onClose.
            Box(
                Modifier
                    .padding(start = 6.dp)
                    .size(44.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onClose)
                    .semantics { contentDescription = "Close" },
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Close, null, tint = pal.soft) }
        }
        Spacer(Modifier.height(10.dp))

        LazyColumn(Modifier.fillMaxSize()) {
            // The Calc result comes before the app rows, so it is what appears directly under the
            // field.
            if (calc != null) {
                item {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                    ) {
                        Text("= ${Calc.show(calc)}", color = pal.accent, fontSize = 20.sp,
                            fontWeight = FontWeight.Bold)
                    }
                }
            }
            // The key joins package and activity, so two launchable activities of one package get
            // distinct keys. LazyColumn requires keys to be unique, so the same pair must not
            // appear twice in the list.
            items(filtered, key = { it.pkg + "/" + it.activity }) { info ->
                AppRow(info, store, onOpen)
            }
            // This uses the same condition as the Go action, so the row is offered exactly when Go
            // would search the web.
            if (query.isNotBlank() && calc == null) {
                item {
                    Text(
                        "Search the web for \"${query.trim()}\"",
                        color = pal.ink,
                        fontSize = 16.sp,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The trimmed query is sent, matching the text shown in the row.
                                Apps.webSearch(context, query.trim())
                                onClose()
                            }
                            .padding(horizontal = 20.dp, vertical = 14.dp),
                    )
                }
            }
            // Extra space after the last row.
            item { Spacer(Modifier.height(64.dp)) }
        }
    }
}

/**
 * Draws one drawer entry with status badges and a long-press menu. menuOpen is remembered inside
 * the keyed list item, so an open menu stays with its app when the list is filtered.
 */
@Composable
private fun AppRow(info: AppInfo, store: Store, onOpen: (AppInfo) -> Unit) {
    val pal = LocalPal.current
    val context = LocalContext.current
    var menuOpen by remember { mutableStateOf(false) }

    // The Box wraps the row so that the DropdownMenu is anchored to this row.
    Box {
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .combinedClickable(onClick = { onOpen(info) }, onLongClick = { menuOpen = true })
                .padding(vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(info.label, color = pal.ink, fontSize = 20.sp,
                maxLines = 1, modifier = Modifier.weight(1f))
            // Badges are read from Store on each composition. An app can show both, with "pause"
            // placed before "home".
            if (info.pkg in store.paused) {
                Text("pause", color = pal.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            if (info.pkg in store.favorites) {
                Text("  home", color = pal.soft, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        // Each menu label is chosen from the package's current membership in Store. Every item
        // performs its action first and then closes the menu.
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            DropdownMenuItem(
                text = { Text(if (info.pkg in store.favorites) "Remove from home" else "Add to home") },
                onClick = {
                    store.toggleFavorite(info.pkg)
                    menuOpen = false
                },
            )
            DropdownMenuItem(
                text = {
                    Text(
                        if (info.pkg in store.paused) "Remove pause" else "Pause",
                    )
                },
                onClick = {
                    store.togglePaused(info.pkg)
                    menuOpen = false
                },
            )
            // This item only passes the package name to Apps.appDetails; it does not change Store.
            DropdownMenuItem(
                text = { Text("App info") },
                onClick = {
                    Apps.appDetails(context, info.pkg)
                    menuOpen = false
                },
            )
        }
    }
}
