/*
 * Drives the home screen and the app drawer with Compose test rules on a Robolectric MainActivity
 * started through Phone.start. Launches are read from the shadow activity's queue of started
 * intents. Stored state is checked by building a fresh Store, which reads back from preferences
 * whatever the UI wrote.
 */
package org.talsalin.yog

import android.app.SearchManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class HomeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Waiting for idle after each click lets recomposition and any started activity settle before
     * the next assertion.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick().also { rule.waitForIdle() }
    /**
     * nextStartedActivity takes the intent off the shadow's queue, so each call sees the next
     * launch and returns null once none is left.
     */
    private fun started(act: MainActivity) = shadowOf(act).nextStartedActivity

    @Test
    fun homeShowsTheDayAndTheIntentionDialogSavesOrCancels() {
        Phone.start(rule)
        // With Store's default budget of 60 minutes and no usage recorded, the full 1h 0m is left.
        rule.onNodeWithText("Slow and steady. 1h 0m left today.").assertIsDisplayed()
        // A substring match on ":" finds the clock text without pinning it to a particular time.
        rule.onNodeWithText(":", substring = true).assertIsDisplayed()
        click("Tap to set one gentle intention for today.")
        // Matching only editable nodes inside a dialog picks the intention field over any other
        // text field.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Walk at noon")
        click("Save")
        rule.onNodeWithText("Walk at noon").assertIsDisplayed()
        click("Walk at noon")
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(" and more")
        // Cancel must throw away the typed " and more", leaving the saved text both on screen and
        // in the store.
        click("Cancel")
        rule.onNodeWithText("Walk at noon").assertIsDisplayed()
        assertEquals("Walk at noon", Store(Phone.ctx).todayIntention)
    }

    @Test
    fun aFavouriteLaunchesAndAPausedOneOpensTheGate() {
        // Setup runs before launch, so YouTube is already a favourite and the pause is 5 seconds
        // when the screen first composes. Maps needs no setup because it comes from the first-run
        // favourites.
        val act = Phone.start(rule) { it.toggleFavorite("com.google.android.youtube"); it.setPause(5) }
        click("Maps")
        assertEquals("com.google.android.apps.maps", started(act).component?.packageName)
        click("YouTube")
        rule.onNodeWithText("OPENING YOUTUBE").assertIsDisplayed()
        // The open button stays disabled while the breathing countdown runs.
        rule.onNodeWithText("Breathe… 5").assertIsNotEnabled()
        // Advancing the test clock by the 5-second pause ends the countdown without any real
        // waiting.
        rule.mainClock.advanceTimeBy(5_000)
        click("Habit")
        // Once a reason is picked, the button is enabled and offers Store's default allowance of 5
        // minutes.
        rule.onNodeWithText("Open for 5 minutes").assertIsEnabled().performClick()
        rule.waitForIdle()
        assertEquals("com.google.android.youtube", started(act).component?.packageName)
        click("YouTube")
        // Leaving the gate this way launches nothing and logs "Changed my mind" with opened false,
        // as the last assertion checks.
        click("Not now, take me home")
        rule.onNodeWithText("OPENING YOUTUBE").assertDoesNotExist()
        // The YouTube launch was already taken off the queue above, so null here proves that
        // dismissing the gate started nothing.
        assertEquals(null, started(act))
        assertEquals(listOf("Habit" to true, "Changed my mind" to false), Store(Phone.ctx).logs.map { it.reason to it.opened })
    }

    @Test
    fun theDrawerFiltersLaunchesSumsAndSearches() {
        val act = Phone.start(rule, "drawer")
        val field = rule.onNodeWithContentDescription("Search")
        // Surrounding spaces and upper case still leave Maps as the only match, while Notes and
        // YouTube drop out.
        field.performTextInput(" MA ")
        rule.onNodeWithText("Notes").assertDoesNotExist()
        rule.onNodeWithText("YouTube").assertDoesNotExist()
        // The IME action launches Maps, the one app the filter left.
        field.performImeAction()
        assertEquals("com.google.android.apps.maps", started(act).component?.packageName)
        // The drawer is relaunched with route "drawer#2", and the search field is looked up again
        // rather than reused.
        Phone.launch(Phone.intent("drawer#2"))
        rule.waitForIdle()
        val again = rule.onNodeWithContentDescription("Search")
        again.performTextInput("2+2")
        // An arithmetic query shows its result; here 4 is shown without decimals.
        rule.onNodeWithText("= 4").assertIsDisplayed()
        again.performTextClearance()
        again.performTextInput("weather")
        // A query that matches no app offers a web search, sent as ACTION_WEB_SEARCH with the text
        // in SearchManager.QUERY.
        click("Search the web for \"weather\"")
        val web = started(act)
        assertEquals(Intent.ACTION_WEB_SEARCH, web.action)
        assertEquals("weather", web.getStringExtra(SearchManager.QUERY))
    }

    @Test
    fun theDrawerMenuAddsToHomePausesAndOpensAppInfo() {
        val act = Phone.start(rule, "drawer")
        for (item in listOf("Add to home", "Pause", "App info")) {
            // Each pass long-presses the Notes row and picks one menu item. Afterwards the store
            // must list Notes as both a favourite and paused, and App info must have started the
            // app details settings screen.
            rule.onAllNodesWithText("Notes").onLast().performTouchInput { longClick() }
            click(item)
        }
        val s = Store(Phone.ctx)
        assertTrue("org.example.notes" in s.favorites && "org.example.notes" in s.paused)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(act).action)
    }
}
