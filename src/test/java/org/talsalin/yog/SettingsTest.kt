/*
 * Drives the settings route and the first-run intro. Results are checked in a fresh Store, in
 * started intents, in requested permissions, or in screen pixels. Every test goes through
 * Phone.start, which installs the test apps and waits for the first-run seed. The seeded
 * favourites and paused apps are therefore the starting state.
 */
package org.talsalin.yog

import android.Manifest
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h2400dp")
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Clicking the last match keeps a click from failing when the same text appears more than
     * once.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text).onLast().performClick().also { rule.waitForIdle() }

    @Test
    fun theHomeSetupCardShowsWhileAnotherAppIsHome() {
        val home = ComponentName("org.example.home", "org.example.home.Main")
        shadowOf(Phone.ctx.packageManager).apply {
            addActivityIfNotPresent(home)
            // An extra activity filtering for HOME and DEFAULT gives the phone another home app,
            // which is what makes the setup card show.
            addIntentFilterForActivity(home, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME); addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val act = Phone.start(rule, "settings")
        rule.onNodeWithText("Make Yog your home screen").assertIsDisplayed()
        click("Open home settings")
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(act).nextStartedActivity.action)
    }

    @Test
    fun limitsChangeTheStore() {
        Phone.start(rule, "settings")
        // The only node with a SetProgress action is set to 97. The store's budget then reads 90,
        // as checked below.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(97f) }
        // Both switches default to true in Store, so one click each turns them off.
        listOf("12s", "10 min", "Calm grayscale when the budget is used", "Carry unfinished to-dos to the next day").forEach(::click)
        val s = Store(Phone.ctx)
        assertEquals(listOf(90L, 12, 10, false, false), listOf(s.budgetMin, s.pauseSec, s.allowMin, s.calmWhenOver, s.carry))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aColourThemeRecoloursTheApp() {
        val act = Phone.start(rule, "settings")
        click("Forest")
        val b = Phone.screenshot(act)
        // The pixel at the left edge, halfway down, must be the Forest background colour.
        // GraphicsMode NATIVE makes the screenshot hold real drawn pixels.
        assertEquals(0xFFF4F6EF.toInt(), b.getPixel(3, b.height / 2))
        assertEquals("Forest", Store(Phone.ctx).theme)
    }

    @Test
    fun thePermissionCardOffersWhatIsOff() {
        val ops = Phone.ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // With usage access off, the permission card offers "Turn on time tracking".
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Phone.ctx.packageName, AppOpsManager.MODE_IGNORED)
        val act = Phone.start(rule, "settings")
        click("Turn on time tracking")
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(act).nextStartedActivity.action)
        click("Allow Sloth's reminders")
        // The request must ask for exactly POST_NOTIFICATIONS.
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(act).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun homeAppsStopAtEightAndAreReorderedAndRemoved() {
        // Six extra apps are installed before start, so they are listed alongside the default
        // five.
        Phone.install((1..6).map { "App $it" to "org.example.app$it" })
        Phone.start(rule, "settings")
        // The first-run seed starts with three favourites: dialer, maps and chrome, in that order.
        assertEquals(3, Store(Phone.ctx).favorites.size)
        (1..6).forEach { click("App $it") }
        // Clicking App 1 to App 6 adds only five of them, because the list stops at eight entries:
        // three seeded plus five.
        assertEquals(listOf("com.google.android.dialer", "com.google.android.apps.maps", "com.android.chrome") +
            (1..5).map { "org.example.app$it" }, Store(Phone.ctx).favorites)
        // [dialer, maps, chrome, a1…a5] → Move down on the first gives [maps, dialer, …] → Move up
        // on the last swaps a5 and a4 → Remove on the first drops maps.
        rule.onAllNodesWithContentDescription("Move down").onFirst().performClick()
        rule.onAllNodesWithContentDescription("Move up").onLast().performClick()
        rule.onAllNodesWithContentDescription("Remove").onFirst().performClick()
        rule.waitForIdle()
        assertEquals(listOf("com.google.android.dialer", "com.android.chrome") + (1..3).map { "org.example.app$it" } +
            listOf("org.example.app5", "org.example.app4"), Store(Phone.ctx).favorites)
    }

    @Test
    fun thePausedTabPausesAndTheFilterNarrows() {
        Phone.start(rule, "settings")
        click("Paused apps")
        // Maps joins YouTube, which the seed had already paused.
        click("Maps")
        assertEquals(setOf("com.google.android.youtube", "com.google.android.apps.maps"), Store(Phone.ctx).paused)
        // "TUB" still matches YouTube despite the case difference, and Notes drops out of the
        // list.
        rule.onNodeWithContentDescription("Find an app").performTextInput("TUB")
        rule.waitForIdle()
        rule.onAllNodesWithText("YouTube").onLast().assertIsDisplayed()
        rule.onNodeWithText("Notes").assertDoesNotExist()
    }

    @Test
    fun onboardingPicksAppsOrStarts() {
        // intro = true skips finishOnboarding, so the first-run intro shows.
        Phone.start(rule, intro = true)
        // "Pick my apps" ends onboarding and opens Settings.
        click("Pick my apps")
        rule.onNodeWithText("Settings").assertIsDisplayed()
        rule.onNodeWithText("Hi, I'm Sloth.").assertDoesNotExist()
        assertTrue(Store(Phone.ctx).onboarded)
    }

    @Test
    fun startEndsOnboardingForGood() {
        Phone.start(rule, intro = true)
        // "Start" also ends onboarding but goes to neither screen. The seeded favourites stay in
        // place.
        click("Start")
        rule.onNodeWithText("Hi, I'm Sloth.").assertDoesNotExist()
        rule.onNodeWithText("Settings").assertDoesNotExist()
        assertTrue(Store(Phone.ctx).onboarded)
        assertFalse(Store(Phone.ctx).favorites.isEmpty())
    }
}
