/*
 * Builds one scrolling Compose page from a Store. The page has today's plans, today's wins, recent
 * ideas, an improve item, a week summary and recent notes, and it can export a CSV. SpaceScreen
 * reads each list from the store during composition and hands it to a Card, which lists the rows
 * with Line. Each Line ends in a Del button that runs the delete callback it was given, and each
 * card ends with an AddLine whose text goes to a Store method. The export uses a document-creation
 * launcher whose callback writes store.csv() into the file the user picked.
 */
package org.talsalin.yog

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SpaceScreen(store: Store, onHome: () -> Unit) {
    val pal = LocalPal.current
    val context = LocalContext.current
    // The launcher is registered with rememberLauncherForActivityResult during composition and
    // opens the system's create-document picker for the text/csv type. The lambda gets the chosen
    // uri, or null when the user cancels, and on null nothing is written and no toast appears.
    val exportCsv = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        uri?.let {
            try {
                // The use block closes the stream even if write throws. toByteArray encodes as
                // UTF-8, and any exception from opening or writing falls into the catch below.
                context.contentResolver.openOutputStream(it)?.use { os -> os.write(store.csv().toByteArray()) }
                Toast.makeText(context, "Saved your CSV", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(context, "Could not save the file", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // One value of today() serves three uses: filtering wins, the date line in the header, and the
    // suggested export file name.
    val d = today()
    val todos = store.todayTodos()
    // A win shows here only when its day string equals d exactly.
    val wins = store.entries.filter { it.type == "win" && it.day == d }
    // Ideas are ordered by largest id first and cut to at most 15, and notes below are cut to at
    // most 10 the same way.
    val ideas = store.entries.filter { it.type == "idea" }.sortedByDescending { it.id }.take(15)
    val notes = store.entries.filter { it.type == "note" }.sortedByDescending { it.id }.take(10)

    // The insets padding keeps rows clear of system bars and cutouts. imePadding lifts the list
    // above the keyboard so the AddLine fields stay reachable.
    LazyColumn(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing).imePadding(),
        contentPadding = PaddingValues(horizontal = 22.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "a small corner of the day",
                        color = pal.soft,
                        fontSize = 13.sp,
                        letterSpacing = 1.5.sp
                    )
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(top = 4.dp)
                    ) {
                        Box(modifier = Modifier.padding(end = 12.dp).size(42.dp), contentAlignment = Alignment.Center) {
                            Box(modifier = Modifier.size(36.dp).clip(CircleShape).background(pal.tint))
                            Text("🦄", fontSize = 18.sp)
                        }
                        Text("Your day, gently", fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, color = pal.ink)
                    }
                    Text(
                        text = "Tap a line to squash the bug.",
                        modifier = Modifier.padding(top = 4.dp),
                        color = pal.soft,
                        fontSize = 13.sp
                    )
                    Text(d, modifier = Modifier.padding(top = 2.dp), color = pal.soft, fontSize = 12.sp)
                    Text(
                        text = "Export as CSV →",
                        modifier = Modifier.padding(top = 6.dp).clickable {
                            // These replacements keep colons and spaces out of the suggested name;
                            // for example "a b:c" becomes "yog-log_a_b-c.csv". The name is only a
                            // suggestion that the picker shows.
                            val stamp = d.replace(":", "-").replace(" ", "_")
                            exportCsv.launch("yog-log_$stamp.csv")
                        }.semantics { contentDescription = "Export as CSV" },
                        color = pal.accent,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Text(
                    text = "← Garden",
                    modifier = Modifier.padding(top = 36.dp).clickable(onClick = onHome).semantics { contentDescription = "Back to Garden" },
                    color = pal.accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        item {
            Card(title = "Today", icon = "🗓️") {
                if (todos.isEmpty()) Empty("Nothing planned — enjoy the calm.")
                else todos.forEach { t -> Line(t.text, "") { store.removeTodo(t.id) } }
                AddLine("Add a gentle plan…", store::addTodo)
            }
        }

        item {
            Card(title = "What I did", icon = "🎉") {
                if (wins.isEmpty()) Empty("Tiny wins count. Log one.")
                else wins.forEach { w ->
                    Line(w.text, "⭐".repeat(w.stars)) { store.removeEntry(w.id) }
                }
                // Every win added from this field is stored with exactly 1 star.
                AddLine("A win, however small…") { t -> store.addWin(t, 1) }
            }
        }

        item {
            Card(title = "Ideas & things I noticed", icon = "💭") {
                if (ideas.isEmpty()) Empty("No parking-lot thoughts yet.")
                else ideas.forEach { i ->
                    Line(i.text, i.tag ?: "") { store.removeEntry(i.id) }
                }
                AddLine("An idea or a noticing…", store::addIdea)
            }
        }

        // Calls invoke() on the value ImproveItem(store, d) returns, inside this list item's
        // composable scope.
        item { ImproveItem(store, d).run { invoke() } }

        item {
            // takeLast(5) keeps the last five wins that recentWins returns, and reversed puts the
            // last one first. For example, eight wins w1..w8 become w8, w7, w6, w5, w4.
            val recent = store.recentWins(7).takeLast(5).reversed()
            // The starred total comes from totalWinStars, separately from the five wins listed
            // below it.
            StatsCard(days = 7, total = store.totalWinStars()) {
                HistoryList(wins = recent, onDelete = { w -> store.removeEntry(w.id) })
            }
        }

        item {
            Card(title = "Quick notes", icon = "📝") {
                if (notes.isEmpty()) Empty("No notes yet.")
                else notes.forEach { n ->
                    Line(n.text, "") { store.removeEntry(n.id) }
                }
                AddLine("Jot a little note…", store::addNote)
            }
        }

        item {
            Text(
                text = "Download a .csv copy — open it in Sheets, Numbers, or any CSV reader to chart your week.",
                modifier = Modifier.fillMaxWidth(),
                color = pal.soft,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
fun Line(text: String, meta: String = "", onDelete: () -> Unit) {
    val pal = LocalPal.current
    Row(modifier = Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text = text, modifier = Modifier.weight(1f), color = pal.ink, fontSize = 16.sp)
        if (meta.isNotEmpty()) Text(text = meta, color = pal.soft, fontSize = 11.sp)
        Del(onDelete)
    }
}

@Composable
private fun Del(onDelete: () -> Unit) {
    val pal = LocalPal.current
    Box(
        modifier = Modifier.size(40.dp).clip(CircleShape).clickable(onClick = onDelete).semantics { contentDescription = "Delete" },
        contentAlignment = Alignment.Center
    ) {
        Icon(imageVector = Icons.Filled.Close, contentDescription = null, modifier = Modifier.size(16.dp), tint = pal.soft.copy(alpha = 0.6f))
    }
}

@Composable
fun AddLine(hint: String, onAdd: (String) -> Unit) {
    val pal = LocalPal.current
    // The typed text lives in remember, so each AddLine on the page keeps its own field state
    // across recompositions.
    var text by remember { mutableStateOf("") }
    Row(
        modifier = Modifier.padding(top = 8.dp).fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(pal.bg)
            .border(1.dp, pal.line, RoundedCornerShape(12.dp))
            .padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The hint and the field share one Box, so the hint sits under the cursor while the field
        // is empty.
        Box(modifier = Modifier.weight(1f).padding(vertical = 12.dp), contentAlignment = Alignment.TopStart) {
            if (text.isEmpty()) Text(text = hint, color = pal.soft, fontSize = 15.sp)
            BasicTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth().semantics { contentDescription = hint },
                textStyle = TextStyle(color = pal.ink, fontSize = 15.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onAdd(text); text = "" }),
                singleLine = true,
                cursorBrush = SolidColor(pal.accent)
            )
        }
        Spacer(Modifier.width(6.dp))
        Text(
            text = "Add",
            modifier = Modifier.clickable { onAdd(text); text = "" }.padding(horizontal = 14.dp, vertical = 12.dp),
            color = pal.accent,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/** A card of the space page: an emoji and a title over its lines. */
@Composable
fun Card(title: String, icon: String, content: @Composable ColumnScope.() -> Unit) {
    val pal = LocalPal.current
    // The icon-and-title header comes first, then the caller's content below it in the same YCard.
    YCard {
        Row(modifier = Modifier.padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(icon, fontSize = 18.sp)
            Spacer(Modifier.width(8.dp))
            Text(title, color = pal.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        content()
    }
}

/** The line a card shows while it has nothing to list. */
@Composable
fun Empty(text: String) {
    // Uses the soft palette color so the placeholder reads quieter than real rows.
    Text(text, modifier = Modifier.padding(vertical = 4.dp), color = LocalPal.current.soft, fontSize = 14.sp)
}

/** The week card: all the stars collected, over the wins of the last [days] days. */
@Composable
fun StatsCard(days: Int, total: Int, content: @Composable ColumnScope.() -> Unit) {
    val pal = LocalPal.current
    YCard(highlighted = true) {
        // Only the heading uses days; the total below is whatever the caller passed.
        Label("Your last $days days")
        Text("⭐ $total in all", color = pal.accent, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(6.dp))
        content()
    }
}

/** Wins with their day and stars, each deleted by its X. */
@Composable
fun HistoryList(wins: List<Entry>, onDelete: (Entry) -> Unit) {
    // With no wins, the message shows and the forEach below draws nothing.
    if (wins.isEmpty()) Empty("No wins in these days yet.")
    // The meta is the day string with its first five characters dropped, then the stars; for
    // example, day "abcdefgh" with 2 stars gives "fgh ⭐⭐". substring throws if a day has fewer
    // than five characters.
    wins.forEach { w -> Line(w.text, w.day.substring(5) + " " + "⭐".repeat(w.stars)) { onDelete(w) } }
}
