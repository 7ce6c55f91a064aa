/*
 * Wraps Android intents and system services for a launcher. It lists and starts launcher
 * activities, opens the dialer, messaging, camera, web search and settings screens, and checks
 * default-home status and usage access. It also sums foreground minutes from raw usage events and
 * schedules a TimeUp alarm. Most launch helpers go through start, which adds NEW_TASK and reports
 * any exception as false. The object keeps no state between calls.
 */
package org.talsalin.yog

import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.PendingIntent
import android.app.SearchManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import java.time.LocalDate
import java.time.ZoneId

/** Installed, launchable apps. */
object Apps {
    /** Distinct launchable activities, without this app, sorted by label. */
    fun load(ctx: Context): List<AppInfo> {
        val pm = ctx.packageManager
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Two filters can resolve the same activity, so distinctBy keys on package plus activity
        // class. An app with two launcher activities still yields two entries, and the lowercase
        // sort keeps mixed-case labels in one order.
        return pm.queryIntentActivities(main, 0)
            .filter { it.activityInfo.packageName != ctx.packageName }
            .map {
                AppInfo(
                    it.activityInfo.packageName, it.loadLabel(pm).toString(),
                    it.activityInfo.name,
                )
            }
            .distinctBy { "${it.pkg}/${it.activity}" }
            .sortedBy { it.label.lowercase() }
    }

    /**
     * Any exception gives false, for example when the stored activity no longer exists after an
     * uninstall.
     */
    fun launch(ctx: Context, a: AppInfo): Boolean = try {
        val i = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(a.pkg, a.activity)
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            )
        ctx.startActivity(i)
        true
    } catch (e: Exception) {
        false
    }

    private fun start(ctx: Context, i: Intent): Boolean = try {
        // NEW_TASK is required whenever ctx is not an Activity, such as an application context.
        ctx.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: Exception) {
        false
    }

    fun dial(ctx: Context) = start(ctx, Intent(Intent.ACTION_DIAL))

    fun messages(ctx: Context) = start(
        ctx,
        Intent.makeMainSelectorActivity(
            Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING,
        ),
    )

    fun camera(ctx: Context) = start(ctx, Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA))

    fun webSearch(ctx: Context, q: String): Boolean {
        val i = Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, q)
        if (start(ctx, i)) return true
        // If no app handles ACTION_WEB_SEARCH, a browser is opened on a search URL instead. The
        // query is percent-encoded there, so "a b" becomes "a%20b".
        return start(
            ctx,
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/search?q=" + Uri.encode(q)),
            ),
        )
    }

    /** The system app-details screen for a package. */
    fun appDetails(ctx: Context, pkg: String) = start(
        ctx,
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", pkg, null),
        ),
    )

    /** Home app settings, falling back to the main settings screen. */
    fun homeSettings(ctx: Context): Boolean =
        start(ctx, Intent(Settings.ACTION_HOME_SETTINGS)) ||
            start(ctx, Intent(Settings.ACTION_SETTINGS))

    fun usageSettings(ctx: Context) =
        start(ctx, Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))

    fun isDefaultHome(ctx: Context): Boolean {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        // With no default home chosen, this resolves to the system chooser rather than this
        // package, so the result is false.
        val resolved = ctx.packageManager.resolveActivity(
            intent, PackageManager.MATCH_DEFAULT_ONLY,
        )
        return resolved?.activityInfo?.packageName == ctx.packageName
    }

    /** Is usage access actually granted to this app? */
    fun hasUsage(ctx: Context): Boolean {
        val ops = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // From Q onward unsafeCheckOpNoThrow replaces the deprecated checkOpNoThrow, which is
        // still used on older releases.
        val mode = @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ops.unsafeCheckOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName,
        ) else ops.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName,
        )
        // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT and MODE_IGNORED both read as
        // false.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * Gives local midnight in the device's default zone, as epoch milliseconds.
     */
    fun dayStart(d: LocalDate): Long =
        d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** Minutes per tracked app over a span, by summing foreground
     * intervals from raw usage events. Intervals still open at the end
     * count up to the earlier of the end and now. */
    fun minutesByApp(
        ctx: Context, pkgs: Set<String>, start: Long, end: Long,
    ): Map<String, Long> {
        if (pkgs.isEmpty()) return emptyMap()
        val usm = ctx.getSystemService(Context.USAGE_STATS_SERVICE)
            as? UsageStatsManager ?: return emptyMap()
        return try {
            val events = usm.queryEvents(start, end)
            // A single Event object is refilled by getNextEvent on each pass rather than
            // allocating one per event.
            val e = UsageEvents.Event()
            // open holds the latest unmatched resume time per package, and acc holds summed
            // milliseconds.
            val open = HashMap<String, Long>()
            val acc = HashMap<String, Long>()
            while (events.hasNextEvent()) {
                events.getNextEvent(e)
                val p = e.packageName ?: continue
                if (p !in pkgs) continue
                when (e.eventType) {
                    // A second RESUMED before a PAUSED overwrites the start time. A PAUSED with no
                    // open entry, such as one whose resume fell before start, adds nothing.
                    UsageEvents.Event.ACTIVITY_RESUMED -> open[p] = e.timeStamp
                    UsageEvents.Event.ACTIVITY_PAUSED -> open.remove(p)?.let {
                        acc[p] = (acc[p] ?: 0) + (e.timeStamp - it)
                    }
                }
            }
            // Example: resumed 10:00 and paused 10:25 gives 25 min. A resume at 10:50 still open
            // at now = 11:05 adds 15, for 40 in total.
            val now = minOf(end, System.currentTimeMillis())
            for ((p, t0) in open) acc[p] = (acc[p] ?: 0) + (now - t0)
            // Integer division floors per app, so 119,999 ms gives 1 minute.
            acc.mapValues { it.value / 60_000 }
        } catch (e: Exception) {
            // Any failure gives the same empty map as no usage.
            emptyMap()
        }
    }

    /**
     * Each app is floored before summing, so the total can fall short of the floored total time.
     */
    fun minutesToday(ctx: Context, pkgs: Set<String>): Long =
        minutesByApp(ctx, pkgs, dayStart(LocalDate.now()), System.currentTimeMillis())
            .values.sum()

    /** Schedules a TimeUp broadcast after a delay, allowed while idle. */
    fun remindLater(ctx: Context, label: String, minutes: Int) {
        val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call replaces
        // the label and any alarm set earlier.
        val pi = PendingIntent.getBroadcast(
            ctx, 1,
            Intent(ctx, TimeUp::class.java).putExtra("label", label),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // minutes * 60_000L is computed in Long, avoiding Int overflow; 5 gives 300,000 ms. The
        // alarm may fire during Doze, with inexact timing.
        am.setAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + minutes * 60_000L, pi,
        )
    }
}
