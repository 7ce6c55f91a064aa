/*
 * Receives a broadcast and posts a notification saying that the minutes allowed for an app are
 * used up. The app is named from the intent's "label" extra, or "the app" when that extra is
 * missing. The "reminders" channel is created before the notification is built, because on Android
 * 8 and later a notification must be posted to an existing channel.
 */
package org.talsalin.yog

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Fired by Apps.remindLater: Sloth's reminder that the minutes allowed for an app are up. */
class TimeUp : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not add a second one, so calling this on
        // every broadcast still leaves a single channel.
        nm.createNotificationChannel(
            NotificationChannel("reminders", "Sloth's reminders", NotificationManager.IMPORTANCE_DEFAULT)
        )
        val label = intent.getStringExtra("label") ?: "the app"
        val n = Notification.Builder(ctx, "reminders")
            .setSmallIcon(R.drawable.ic_sloth_note)
            .setContentTitle("Time's up in $label")
            .setContentText("Sloth says: your minutes are used. Maybe close $label for now?")
            .setAutoCancel(true)
            .build()
        // The fixed id 1 means a new reminder replaces one still showing instead of stacking.
        nm.notify(1, n)
    }
}
