package org.talsalin.yog

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Shadows.shadowOf

/** What the phone holds in these runs: Robolectric's package manager stands in for it. */
object Phone {
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    val APPS = listOf(
        "Chrome" to "com.android.chrome", "YouTube" to "com.google.android.youtube",
        "Maps" to "com.google.android.apps.maps", "Phone" to "com.google.android.dialer",
        "Notes" to "org.example.notes",
    )

    /** Installs launcher apps by label and package. */
    fun install(apps: List<Pair<String, String>> = APPS) {
        val pm = shadowOf(ctx.packageManager)
        for ((label, pkg) in apps) {
            val app = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
            val c = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(c)
            pm.addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    fun intent(route: String? = null, demo: Boolean = false): Intent =
        Intent(ctx, MainActivity::class.java).putExtra("demo", demo).apply { route?.let { putExtra("route", it) } }

    /** What the activity's window shows (true pixels under GraphicsMode NATIVE). */
    fun screenshot(act: Activity): Bitmap = act.window.decorView.let { v ->
        Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
    }

    /** Starts Yog in touch mode, as a phone does, so that no view takes focus and scrolls to it. */
    fun launch(i: Intent): MainActivity {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        lateinit var act: MainActivity
        ActivityScenario.launch<MainActivity>(i).onActivity { act = it }
        return act
    }

    /** Installs the apps, starts Yog (past its first-run intro unless [intro]) and waits until the apps are loaded. */
    fun start(rule: ComposeTestRule, route: String? = null, intro: Boolean = false, setup: (Store) -> Unit = {}): MainActivity {
        install()
        Store(ctx).apply { if (!intro) finishOnboarding(); setup(this) }
        val act = launch(intent(route))
        rule.waitUntil(10_000) { ctx.getSharedPreferences("yog", 0).getBoolean("seeded", false) }
        rule.waitForIdle()
        return act
    }

    /** Waits for a text that work off the main thread puts on screen, as usage minutes are. */
    fun waitFor(rule: ComposeTestRule, text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}
