package org.talsalin.yog

import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * A getter, so each use fetches the preferences again; the name "yog" must be the one Store
     * reads, or saved() and the intention test would write where Store never looks.
     */
    private val prefs get() = Phone.ctx.getSharedPreferences("yog", 0)

    /** Writes entries as if they were saved on other days. */
    private fun saved(vararg e: Entry) = prefs.edit().putString("entries", JSONArray(e.map {
        // The keys must match the ones Store parses, and commit() writes synchronously, so a Store
        // built on the next line already sees these entries.
        JSONObject().put("id", it.id).put("type", it.type).put("text", it.text).put("done", it.done)
            .put("day", it.day).put("stars", it.stars)
    }).toString()).commit()

    /**
     * LocalDate.toString gives the yyyy-MM-dd form used in the day fields; n = 0 is today.
     */
    private fun daysAgo(n: Long) = LocalDate.now().minusDays(n).toString()

    @Test
    fun everythingIsKeptForANewStore() {
        Store(Phone.ctx).apply {
            addTodo("Plan"); addWin("Walked", 1); addIdea("Garden"); addNote("Keys")
            addLog("a.b", "AB", "Habit", true)
            toggleFavorite("x.y"); togglePaused("a.b")
            pickTheme("Forest"); setBudget(90); setPause(12); setAllow(10); setCalm(false); changeCarry(false)
            saveIntention("Be kind"); finishOnboarding()
        }
        val s = Store(Phone.ctx)
        assertEquals(listOf("Plan", "Walked", "Garden", "Keys"), s.entries.map { it.text })
        assertEquals(1, s.entries[1].stars)
        // The timestamp is taken from the loaded log itself, so only the other four fields are
        // compared and the clock does not matter.
        assertEquals(PauseLog("a.b", "AB", "Habit", true, s.logs[0].ts), s.logs.single())
        assertEquals(listOf("x.y"), s.favorites)
        assertEquals(setOf("a.b"), s.paused)
        // 90L because budgetMin is a Long; an Int 90 would not equal it inside a list.
        assertEquals(listOf("Forest", 90L, 12, 10, false, false, "Be kind", true),
            listOf(s.theme, s.budgetMin, s.pauseSec, s.allowMin, s.calmWhenOver, s.carry, s.todayIntention, s.onboarded))
    }

    @Test
    fun todayTodosCarryEarlierOnesAndDropDoneOnes() {
        saved(Entry(1, "todo", "Old", false, daysAgo(2)), Entry(2, "todo", "Old done", true, daysAgo(1)))
        val s = Store(Phone.ctx)
        s.addTodo("New")
        assertEquals(listOf("Old", "New"), s.todayTodos().map { it.text })
        s.changeCarry(false)
        assertEquals(listOf("New"), s.todayTodos().map { it.text })
        s.removeTodo(3)
        assertTrue(s.todayTodos().isEmpty())
        assertTrue(s.entries.single { it.id == 3L }.done)
    }

    @Test
    fun recentWinsAreThoseOfTheLastDaysOldestFirst() {
        // recentWins(7) keeps day 0 and day 6 but not day 7, skips the idea and sorts oldest
        // first. totalWinStars counts every win, the week-old one too: 2 + 1 + 3 = 6.
        saved(Entry(1, "win", "Today's", false, daysAgo(0), 2), Entry(2, "win", "Week-old", false, daysAgo(7), 1),
            Entry(3, "win", "Six days", false, daysAgo(6), 3), Entry(4, "idea", "Not a win", false, daysAgo(1)))
        val s = Store(Phone.ctx)
        assertEquals(listOf("Six days", "Today's"), s.recentWins(7).map { it.text })
        assertEquals(6, s.totalWinStars())
    }

    @Test
    fun anIntentionOfAnotherDayReadsEmpty() {
        // The intention is stored with its day, and a day other than today reads as empty.
        prefs.edit().putString("intention", "Yesterday's").putString("intentionDay", daysAgo(1)).commit()
        assertEquals("", Store(Phone.ctx).todayIntention)
    }

    @Test
    fun csvHoldsEveryRowAndQuotesWhatNeedsIt() {
        val s = Store(Phone.ctx)
        s.addNote("Milk, eggs and \"good\" bread")
        s.addTodo("Call")
        s.addLog("a.b", "AB", "Habit", false)
        // Rows end in CRLF; trimEnd drops the last line break so the split gives the header and
        // three rows.
        val rows = s.csv().trimEnd().split("\r\n")
        assertEquals(4, rows.size)
        assertEquals("kind,day,type,text,done,stars,tag,app,reason,opened,time", rows[0])
        // Reads the text field back: fields split on commas outside quotes, quotes undoubled.
        val fields = Regex("\"((?:[^\"]|\"\")*)\"|([^,]*)").findAll(rows[1]).filter { it.range.first == 0 || rows[1][it.range.first - 1] == ',' }
            .map { m -> m.groups[1]?.value?.replace("\"\"", "\"") ?: m.value }.toList()
        // Index 3 is the header's text column. The note holds commas and quotes, so it only comes
        // back whole if it was quoted with inner quotes doubled.
        assertEquals("Milk, eggs and \"good\" bread", fields[3])
        // Eleven fields, the header's count, so the quoted commas did not split the text.
        assertEquals(11, fields.size)
        // The log row comes after the entry rows, with its app, reason and opened values in the
        // matching columns.
        assertTrue(rows[3].startsWith("pause,") && rows[3].contains(",AB,Habit,false,"))
    }

    @Test
    fun demoFillsOnceAndSeedOnlyOnce() {
        val s = Store(Phone.ctx)
        Demo.fill(s)
        val n = s.entries.size to s.logs.size
        Demo.fill(s)
        // A second fill adds nothing.
        assertEquals(n, s.entries.size to s.logs.size)
        assertTrue(s.entries.first().done)
        s.seed(listOf("f.a"), listOf("p.a"))
        // A second seed changes neither favourites nor the paused set.
        s.seed(listOf("f.b"), listOf("p.b"))
        assertEquals(listOf("f.a"), s.favorites)
        assertEquals(setOf("com.android.chrome", "com.google.android.youtube", "p.a"), s.paused)
    }

    @Test
    fun favouritesStopAtEightAndMovesStopAtTheEnds() {
        val s = Store(Phone.ctx)
        val tab = androidx.compose.runtime.mutableStateOf("home")
        (1..9).forEach { FavoriteToggle(false, s, AppInfo("p$it", "P$it", "a"), tab)() }
        assertEquals((1..8).map { "p$it" }, s.favorites)
        MoveUpAction(s, AppInfo("p1", "P1", "a"))()
        // Moving the first up or the last down leaves the order as it was.
        MoveDownAction(s, AppInfo("p8", "P8", "a"))()
        assertEquals((1..8).map { "p$it" }, s.favorites)
        MoveDownAction(s, AppInfo("p1", "P1", "a"))()
        assertEquals(listOf("p2", "p1"), s.favorites.take(2))
        // The true flag marks p1 as already a favourite, so this toggle removes it.
        FavoriteToggle(true, s, AppInfo("p1", "P1", "a"), tab)()
        assertFalse("p1" in s.favorites)
    }
}
