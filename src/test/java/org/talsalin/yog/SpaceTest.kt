/*
 * Tests the space route, where each kind of entry has its own input field, found by content
 * description. Entries are added by typing and pressing the IME action, and removed with the first
 * "Delete" button. Results are checked on screen and in a fresh Store. The export test feeds the
 * picked document back through the shadow activity.
 */
package org.talsalin.yog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1600dp")
class SpaceTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The field is found by its content description, and the IME action submits the typed text.
     */
    private fun add(hint: String, text: String) =
        rule.onNodeWithContentDescription(hint).apply { performTextInput(text); performImeAction() }

    /** Adds [text] through the field with [hint], checks [shown], then deletes the first line. */
    private fun addThenDelete(hint: String, text: String, vararg shown: String) {
        Phone.start(rule, "space")
        add(hint, text)
        (shown.toList() + text).forEach { rule.onAllNodesWithText(it).onFirst().assertIsDisplayed() }
        // With only the new entry present, the first Delete button belongs to it.
        rule.onAllNodesWithContentDescription("Delete").onFirst().performClick()
        rule.onNodeWithText(text).assertDoesNotExist()
    }

    @Test
    fun todayAddsAToDoAndItsXTakesItOff() {
        addThenDelete("Add a gentle plan…", "Buy bread")
        rule.onNodeWithText("Nothing planned — enjoy the calm.").assertIsDisplayed()
        // The X marks the to-do done rather than removing it, so the store still holds exactly one
        // entry, now done.
        assertTrue(Store(Phone.ctx).entries.single().done)
    }

    @Test
    fun aWinShowsOneStarAndIsDeleted() {
        // A one-star win shows a star plus the running total "⭐ 1 in all".
        addThenDelete("A win, however small…", "Slept early", "⭐", "⭐ 1 in all")
        rule.onNodeWithText("Tiny wins count. Log one.").assertIsDisplayed()
    }

    @Test
    fun ideasNotesAndImprovementsAreAddedAndDeleted() {
        addThenDelete("An idea or a noticing…", "Bike to work")
        add("Jot a little note…", "Dentist")
        add("One thing to do differently", "Less news")
        rule.onNodeWithText("Dentist").assertIsDisplayed()
        rule.onNodeWithText("Less news").assertIsDisplayed()
        // The store ends up empty, so deleting these entries removes them instead of marking them
        // done.
        repeat(2) { rule.onAllNodesWithContentDescription("Delete").onFirst().performClick() }
        assertTrue(Store(Phone.ctx).entries.isEmpty())
    }

    @Test
    fun exportWritesTheCsvToThePickedDocument() {
        val act = Phone.start(rule, "space") { it.addNote("Keys, wallet") }
        rule.onNodeWithContentDescription("Export as CSV").performClick()
        // Export starts ACTION_CREATE_DOCUMENT for a result so the user can pick where the file
        // goes.
        val ask = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, ask.action)
        val uri = Uri.parse("content://docs/yog.csv")
        val out = ByteArrayOutputStream()
        // The shadow content resolver sends anything written to this URI into out.
        shadowOf(act.contentResolver).registerOutputStream(uri, out)
        // Returning the URI as an OK result is what makes the app write the CSV.
        shadowOf(act).receiveResult(ask, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForIdle()
        // The bytes written must equal Store.csv() exactly, including the quoted "Keys, wallet"
        // field and the CRLF line ends.
        assertEquals(Store(Phone.ctx).csv(), out.toString())
        // A toast confirms that the file was saved.
        assertEquals("Saved your CSV", ShadowToast.getTextOfLatestToast())
    }
}
