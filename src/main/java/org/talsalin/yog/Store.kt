package org.talsalin.yog

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONObject

/** Today's day as ISO yyyy-MM-dd, the form every entry's day takes. */
fun today(): String = LocalDate.now().toString()

/** One pause-gate choice: the app, the reason picked, and whether it was opened. */
data class PauseLog(val pkg: String, val label: String, val reason: String, val opened: Boolean, val ts: Long)

/**
 * The app's state. Every field is snapshot state, so screens recompose on change, and every change
 * is written at once to the app's private preferences, where a new Store reads it back.
 */
class Store(ctx: Context) {
    private val prefs = ctx.getSharedPreferences("yog", Context.MODE_PRIVATE)

    var entries by mutableStateOf(readEntries()); private set
    var logs by mutableStateOf(readLogs()); private set
    var favorites by mutableStateOf(readStrings("favorites")); private set
    var paused by mutableStateOf(readStrings("paused").toSet()); private set

    var theme by mutableStateOf(prefs.getString("theme", THEMES[0].name)!!); private set
    var budgetMin by mutableLongStateOf(prefs.getLong("budgetMin", 60)); private set
    var pauseSec by mutableIntStateOf(prefs.getInt("pauseSec", 8)); private set
    var allowMin by mutableIntStateOf(prefs.getInt("allowMin", 5)); private set
    var calmWhenOver by mutableStateOf(prefs.getBoolean("calmWhenOver", true)); private set
    var carry by mutableStateOf(prefs.getBoolean("carry", true)); private set
    var onboarded by mutableStateOf(prefs.getBoolean("onboarded", false)); private set
    var seeded by mutableStateOf(prefs.getBoolean("seeded", false)); private set
    private var intention by mutableStateOf(prefs.getString("intention", "")!!)
    private var intentionDay by mutableStateOf(prefs.getString("intentionDay", "")!!)

    /** The intention saved today; one saved on an earlier day reads as empty. */
    val todayIntention: String get() = if (intentionDay == today()) intention else ""

    /** First-run suggestions, taken once; they join whatever is already there. */
    fun seed(favs: List<String>, paused: List<String>) {
        if (seeded) return
        saveFavorites((favorites + favs).distinct())
        savePaused(this.paused + paused)
        seeded = true; put("seeded", true)
    }

    fun finishOnboarding() { onboarded = true; put("onboarded", true) }
    fun pickTheme(name: String) { theme = name; put("theme", name) }
    fun setBudget(min: Int) { budgetMin = min.toLong(); put("budgetMin", budgetMin) }
    fun setPause(sec: Int) { pauseSec = sec; put("pauseSec", sec) }
    fun setAllow(min: Int) { allowMin = min; put("allowMin", min) }
    fun setCalm(on: Boolean) { calmWhenOver = on; put("calmWhenOver", on) }
    fun changeCarry(on: Boolean) { carry = on; put("carry", on) }

    fun saveIntention(text: String) {
        intention = text.trim(); intentionDay = today()
        put("intention", intention); put("intentionDay", intentionDay)
    }

    fun toggleFavorite(pkg: String) = saveFavorites(if (pkg in favorites) favorites - pkg else favorites + pkg)

    /** Moves a favourite [by] places (-1 up, 1 down); past either end it stays where it is. */
    fun moveFavorite(pkg: String, by: Int) {
        val from = favorites.indexOf(pkg)
        val to = from + by
        if (from < 0 || to !in favorites.indices) return
        saveFavorites(favorites.toMutableList().apply { add(to, removeAt(from)) })
    }

    fun togglePaused(pkg: String) = savePaused(if (pkg in paused) paused - pkg else paused + pkg)

    fun addLog(pkg: String, label: String, reason: String, opened: Boolean) {
        logs = logs + PauseLog(pkg, label, reason, opened, System.currentTimeMillis())
        put("logs", JSONArray(logs.map {
            JSONObject().put("pkg", it.pkg).put("label", it.label).put("reason", it.reason)
                .put("opened", it.opened).put("ts", it.ts)
        }).toString())
    }

    fun addEntry(type: String, text: String) = add(type, text, 0)

    fun toggleDone(id: Long) = saveEntries(entries.map { if (it.id == id) it.copy(done = !it.done) else it })

    fun removeEntry(id: Long) = saveEntries(entries.filter { it.id != id })

    /** Unfinished to-dos of today, and of earlier days while [carry] is on. */
    fun todayTodos(): List<Entry> {
        val d = today()
        return entries.filter { it.type == "todo" && !it.done && (it.day == d || carry && it.day < d) }
    }

    fun addTodo(text: String) = add("todo", text, 0)

    /** Takes a to-do off the Today card by marking it done; the CSV keeps it. */
    fun removeTodo(id: Long) = saveEntries(entries.map { if (it.id == id) it.copy(done = true) else it })

    fun addWin(text: String, stars: Int) = add("win", text, stars)
    fun addIdea(text: String) = add("idea", text, 0)
    fun addNote(text: String) = add("note", text, 0)

    /** Wins of the last [days] days, today included, oldest first. */
    fun recentWins(days: Int): List<Entry> {
        val from = LocalDate.now().minusDays(days - 1L).toString()
        return entries.filter { it.type == "win" && it.day >= from }.sortedBy { it.day }
    }

    fun totalWinStars(): Int = entries.filter { it.type == "win" }.sumOf { it.stars }

    /** A header, then a row per entry and per pause-log row. */
    fun csv(): String = buildString {
        row(listOf("kind", "day", "type", "text", "done", "stars", "tag", "app", "reason", "opened", "time"))
        entries.forEach { row(listOf("entry", it.day, it.type, it.text, it.done, it.stars, it.tag ?: "", "", "", "", "")) }
        logs.forEach {
            val t = Instant.ofEpochMilli(it.ts).atZone(ZoneId.systemDefault())
            row(listOf("pause", t.toLocalDate(), "", "", "", "", "", it.label, it.reason, it.opened, t.toLocalTime().withNano(0)))
        }
    }

    private fun StringBuilder.row(fields: List<Any>) {
        // A field holding a comma, quote or line break is quoted, its quotes doubled.
        append(fields.joinToString(",") { f ->
            val s = f.toString()
            if (s.any { it in ",\"\n\r" }) "\"" + s.replace("\"", "\"\"") + "\"" else s
        }).append("\r\n")
    }

    private fun add(type: String, text: String, stars: Int) {
        if (text.isBlank()) return
        val id = (entries.maxOfOrNull { it.id } ?: 0) + 1
        saveEntries(entries + Entry(id, type, text.trim(), false, today(), stars))
    }

    private fun saveEntries(list: List<Entry>) {
        entries = list
        put("entries", JSONArray(list.map {
            JSONObject().put("id", it.id).put("type", it.type).put("text", it.text).put("done", it.done)
                .put("day", it.day).put("stars", it.stars).put("tag", it.tag ?: JSONObject.NULL)
        }).toString())
    }

    private fun saveFavorites(list: List<String>) { favorites = list; put("favorites", JSONArray(list).toString()) }
    private fun savePaused(set: Set<String>) { paused = set; put("paused", JSONArray(set.toList()).toString()) }

    private fun put(key: String, value: Any) {
        val e = prefs.edit()
        when (value) {
            is Boolean -> e.putBoolean(key, value)
            is Int -> e.putInt(key, value)
            is Long -> e.putLong(key, value)
            else -> e.putString(key, value.toString())
        }
        e.apply()
    }

    private fun array(key: String) = JSONArray(prefs.getString(key, "[]"))

    private fun readStrings(key: String) = array(key).let { a -> List(a.length()) { a.getString(it) } }

    private fun readEntries() = array("entries").let { a ->
        List(a.length()) {
            val o = a.getJSONObject(it)
            Entry(
                o.getLong("id"), o.getString("type"), o.getString("text"), o.getBoolean("done"),
                o.getString("day"), o.optInt("stars"), if (o.isNull("tag")) null else o.getString("tag"),
            )
        }
    }

    private fun readLogs() = array("logs").let { a ->
        List(a.length()) {
            val o = a.getJSONObject(it)
            PauseLog(o.getString("pkg"), o.getString("label"), o.getString("reason"), o.getBoolean("opened"), o.getLong("ts"))
        }
    }
}
