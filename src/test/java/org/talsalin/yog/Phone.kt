package org.talsalin.yog

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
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
}
