/*
 * A suspending wrapper that returns the result of loadApps for the given context.
 */
package ac.made.sift.ui

import android.content.Context

suspend fun loadAppsAsync(context: Context): List<AppInfo> = loadApps(context)
