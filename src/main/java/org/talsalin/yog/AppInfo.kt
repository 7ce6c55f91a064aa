/*
 * Holds one launchable activity: its package, display label and activity class name.
 */
package org.talsalin.yog

data class AppInfo(val pkg: String, val label: String, val activity: String)
