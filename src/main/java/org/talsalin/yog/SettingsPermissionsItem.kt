/*
 * Shows the permissions card. The status text depends on hasUsage, and a button appears only for
 * each permission that is still missing. The caller works out both flags, so the card changes only
 * when it is given new values.
 */
package org.talsalin.yog

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.SettingsPermissionsItem(hasUsage: Boolean, pal: Pal, ctx: Context, canNotify: Boolean, notify: ManagedActivityResultLauncher<String, Boolean>) {
    YCard {
        Label("Permissions")
        Text(
            if (hasUsage) "Time tracking is on. Yog reads screen time on this phone only." else "Time tracking is off. Turn it on to see minutes used and the daily budget.",
            color = pal.soft,
            fontSize = 14.sp,
        )
        // Only opens the system settings through Apps.usageSettings. The card does not check
        // again, so the caller has to re-read usage access for the text to change.
        if (!hasUsage) Pill("Turn on time tracking", Modifier.padding(top = 8.dp)) { Apps.usageSettings(ctx) }
        // The launcher's Boolean result goes to the callback registered where notify was created,
        // not to this card.
        if (!canNotify) Pill("Allow Sloth's reminders", Modifier.padding(top = 8.dp)) { notify.launch(Manifest.permission.POST_NOTIFICATIONS) }
    }
}
