/*
 * Builds the Apps tab as one screen: it collects the managed package set from the view model,
 * holds the filtering and advanced-mode switches in local state seeded from Prefs, and loads the
 * launchable apps once on a background thread. Everything below the header sits in one lazy list,
 * in this order: an optional quick-start card, the two toggles, the reliability card, the typeface
 * picker, and then either a loading line or the recommended and full app rows. Each switch updates
 * its local state and saves the new value in the same callback, so the UI changes at once without
 * reading Prefs again. App rows only report toggles to the view model, and they redraw when its
 * managed set emits again.
 */
package ac.made.sift.ui

import ac.made.sift.data.Prefs
import ac.made.sift.data.RECOMMENDED_APPS
import ac.made.sift.ui.inbox.InboxViewModel
import ac.made.sift.ui.theme.AppFont
import ac.made.sift.ui.theme.FontSettings
import ac.made.sift.ui.theme.displayFont
import ac.made.sift.ui.theme.familyFor
import ac.made.sift.ui.theme.Red
import ac.made.sift.ui.theme.SpaceMono
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Apps tab: filtering and mode toggles plus the list of launchable apps
 * that can be managed.
 */
@Composable
fun AppsScreen(vm: InboxViewModel, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Recomposes the screen whenever the view model emits a new managed set, which drives the
    // quick-start card, every row's checked state and the count in the section label.
    val managed by vm.managedApps.collectAsState()
    // Prefs is read only on the first composition; after that this local state is the source the
    // switch shows, and each callback writes it and Prefs together so the two stay equal.
    var filteringOn by remember { mutableStateOf(Prefs.filteringEnabled(context)) }
    var advanced by remember { mutableStateOf(Prefs.advancedMode(context)) }
    // Starts empty, and the list treats empty as still loading until the background query below
    // replaces it.
    var apps by remember { mutableStateOf<List<AppInfo>>(emptyList()) }

    // Keyed on Unit, so the query runs once each time the screen enters composition; if the screen
    // leaves first, the coroutine is cancelled and the state is never assigned.
    LaunchedEffect(Unit) {
        // The package manager query runs on the IO dispatcher, and the assignment back to state
        // happens after withContext returns to the composition's coroutine context.
        apps = withContext(Dispatchers.IO) { loadApps(context) }
    }

    Column(modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(modifier = Modifier.padding(start = 26.dp, end = 26.dp, top = 28.dp, bottom = 8.dp)) {
            Text(
                text = "Apps",
                color = MaterialTheme.colorScheme.onBackground,
                fontFamily = displayFont(),
                fontWeight = FontWeight.Medium,
                fontSize = 30.sp,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Choose which apps Pingless manages. Everything else is left exactly as your phone delivers it.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 26.dp, end = 26.dp, top = 12.dp, bottom = 24.dp),
        ) {
            // Shown only while no app is managed yet.
            if (managed.isEmpty()) {
                item {
                    // Besides asking the view model to manage the quick-start apps, the tap also
                    // turns filtering on and saves it, so one tap both picks apps and makes them
                    // take effect; once the managed set is no longer empty, this item drops out on
                    // the next recomposition.
                    QuickStartCard {
                        vm.quickStartManage()
                        filteringOn = true
                        Prefs.setFiltering(context, true)
                    }
                }
            }

            item {
                MasterToggle(
                    checked = filteringOn,
                    onCheckedChange = {
                        filteringOn = it
                        Prefs.setFiltering(context, it)
                    },
                )
            }

            item {
                ModeToggle(
                    checked = advanced,
                    onCheckedChange = {
                        advanced = it
                        Prefs.setAdvancedMode(context, it)
                    },
                )
            }

            // The card hands the whole request to BatteryOptimization and keeps no state of its
            // own about whether permission was granted.
            item { ReliabilityCard { BatteryOptimization.request(context) } }

            item {
                // Because this state is remembered inside a lazy item, it is read again from
                // FontSettings if the item scrolls out of view and comes back, so it stays in step
                // with the last saved value.
                var font by remember { mutableStateOf(FontSettings.current) }
                TypefacePicker(
                    font = font,
                    onSelect = {
                        font = it
                        FontSettings.set(context, it)
                    },
                )
            }

            // An empty list shows the loading line in place of every app section, including the
            // legal links.
            if (apps.isEmpty()) {
                item {
                    Text(
                        text = "Loading apps…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(vertical = 16.dp),
                    )
                }
            } else {
                // Recommended apps first, then every app.
                val recommended = apps.filter { it.packageName in RECOMMENDED_APPS }
                // The recommended section and its label are omitted entirely when none of the
                // installed launcher apps is in RECOMMENDED_APPS.
                if (recommended.isNotEmpty()) {
                    item { SectionLabel("RECOMMENDED") }
                    // A recommended app also appears in the full list below, and LazyColumn
                    // requires keys to be unique across the whole list, so this prefix keeps the
                    // two rows of one package from sharing a key.
                    items(recommended, key = { "rec_${it.packageName}" }) { app ->
                        AppRow(
                            info = app,
                            checked = app.packageName in managed,
                            onCheckedChange = { checked -> vm.setManaged(app.packageName, checked) },
                        )
                    }
                }
                // The count is the size of the managed set itself, so it can include packages that
                // are not in the loaded list.
                item { SectionLabel("ALL APPS · ${managed.size} MANAGED") }
                // Package names are already unique here, because loadApps removes duplicates, so
                // the bare name works as a stable key.
                items(apps, key = { it.packageName }) { app ->
                    AppRow(
                        info = app,
                        checked = app.packageName in managed,
                        onCheckedChange = { checked -> vm.setManaged(app.packageName, checked) },
                    )
                }

                // Placed inside the loaded branch, so the links only appear at the very end once
                // apps have loaded.
                item {
                    Spacer(Modifier.height(24.dp))
                    LegalLinks()
                }
            }
        }
    }
}

/** Turns notification filtering on or off. */
@Composable
internal fun MasterToggle(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Clip comes before background, so the surface colour is rounded; the padding is applied last
    // and so sits inside the rounded surface.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight gives the text column all width left after the spacer and switch, which keeps the
        // switch pinned to the end even when the subtitle wraps.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Filter notifications",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(3.dp))
            // The subtitle follows the checked value passed in, so it flips at the moment the
            // parent updates its state.
            Text(
                text = if (checked) "Pingless removes silenced notifications from managed apps."
                else "Off: Pingless only sorts and shows, it hides nothing yet.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
        }
        Spacer(Modifier.size(12.dp))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/** Shortcut card shown while no app is managed. */
@Composable
internal fun QuickStartCard(onClick: () -> Unit) {
    // Clip comes before clickable, so the press ripple follows the rounded corners, and clickable
    // comes before padding, so the whole padded card responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.primary)
            .clickable(onClick = onClick)
            .padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Same weighted layout as the master toggle, with the arrow in place of a switch.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Tidy my phone",
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(3.dp))
            Text(
                text = "Manage your delivery, finance and social apps in one tap, and start calming the noise.",
                color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.85f),
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
        }
        Spacer(Modifier.size(12.dp))
        Text(text = "→", color = MaterialTheme.colorScheme.onPrimary, fontSize = 22.sp)
    }
}

/** Simple vs Advanced: one-tap mute by default, full controls when you want them. */
@Composable
internal fun ModeToggle(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Unlike the other cards, this row has no background or border and sits directly on the screen
    // colour with only a top gap.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Advanced controls",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = if (checked) "Per-notification priority, categories and block."
                else "Simple: one-tap mute. Turn on for fine control.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
            )
        }
        Spacer(Modifier.size(12.dp))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/** One tile per font, each previewing the wordmark in that font. */
@Composable
internal fun TypefacePicker(font: AppFont, onSelect: (AppFont) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        SectionLabel("TYPEFACE")
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // One tile per enum entry; equal weights split the row width evenly, so adding a font
            // narrows every tile.
            AppFont.entries.forEach { option ->
                val selected = option == font
                // Selection is shown only by the border and label colour; the tile's click always
                // calls onSelect, even for the font already chosen.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(14.dp))
                        .border(
                            1.dp,
                            if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                            RoundedCornerShape(14.dp),
                        )
                        .clickable { onSelect(option) }
                        .padding(horizontal = 8.dp, vertical = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = buildAnnotatedString {
                            // Only the EDITORIAL option previews the word in italics, and every
                            // other option stays upright.
                            withStyle(
                                SpanStyle(
                                    fontStyle = if (option == AppFont.EDITORIAL) FontStyle.Italic else FontStyle.Normal,
                                ),
                            ) { append("pingless") }
                            // The trailing dot is always red whatever the theme, while the word
                            // takes the onBackground colour set below.
                            withStyle(SpanStyle(color = Red)) { append(".") }
                        },
                        color = MaterialTheme.colorScheme.onBackground,
                        fontFamily = familyFor(option),
                        fontWeight = FontWeight.Medium,
                        fontSize = 16.sp,
                    )
                    Spacer(Modifier.height(8.dp))
                    // The caption uses SpaceMono for every option, so only the wordmark above
                    // shows the font being previewed.
                    Text(
                        text = option.label.uppercase(),
                        color = if (selected) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontFamily = SpaceMono,
                        fontSize = 9.sp,
                        letterSpacing = 1.sp,
                    )
                }
            }
        }
    }
}

/**
 * Small bold monospace heading used above list sections and the typeface picker; the 24 dp top
 * padding is what separates one section from the one above.
 */
@Composable
internal fun SectionLabel(label: String) {
    Text(
        text = label,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontFamily = SpaceMono,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.4.sp,
        modifier = Modifier.padding(top = 24.dp, bottom = 6.dp),
    )
}

/** Prompt to let the app run unrestricted in the background. */
@Composable
internal fun ReliabilityCard(onClick: () -> Unit) {
    // The top padding comes before clip and border, so the gap lies outside the card outline and
    // outside the clickable area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Keep Pingless reliable",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(3.dp))
            Text(
                text = "Some phones pause background apps. Allow Pingless to run unrestricted so it never misses a notification.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
        }
        Spacer(Modifier.size(12.dp))
        // This is plain styled text, not a button; the tap is handled by the whole row's
        // clickable.
        Text(
            text = "Allow",
            color = MaterialTheme.colorScheme.secondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Privacy and Terms links. */
@Composable
private fun LegalLinks() {
    // The context is captured here so the click lambdas can start an activity.
    val context = LocalContext.current
    Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
        Text(
            text = "Privacy",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontFamily = SpaceMono,
            fontSize = 11.sp,
            letterSpacing = 0.8.sp,
            modifier = Modifier.clickable { openUrl(context, "https://legal.example/privacy.html") },
        )
        Text(
            text = "Terms",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontFamily = SpaceMono,
            fontSize = 11.sp,
            letterSpacing = 0.8.sp,
            modifier = Modifier.clickable { openUrl(context, "https://legal.example/terms.html") },
        )
    }
}

/**
 * runCatching discards any exception from startActivity, such as when no app can handle the view
 * intent, so a failed tap does nothing and shows no error.
 */
private fun openUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/** One app with its managed switch. */
@Composable
internal fun AppRow(info: AppInfo, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Monogram in place of the app icon.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // Uses the first character of the label, upper-cased; an empty label falls back to a
            // question mark, so the circle is never blank.
            Text(
                text = info.label.firstOrNull()?.uppercase() ?: "?",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.size(14.dp))
        // Weight lets the label take the space left between the monogram and the switch, so long
        // names wrap instead of pushing the switch off screen.
        Text(
            text = info.label,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 15.sp,
            modifier = Modifier.weight(1f),
        )
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * Runs a blocking package manager query and is called from the IO dispatcher in the screen's
 * launched effect, not on the main thread.
 */
internal fun loadApps(context: Context): List<AppInfo> {
    val pm = context.packageManager
    // Matching MAIN with the LAUNCHER category limits the result to apps that show an entry in the
    // launcher, rather than every installed package.
    val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    return pm.queryIntentActivities(launcherIntent, 0)
        .asSequence()
        .map { it.activityInfo.applicationInfo }
        .distinctBy { it.packageName }
        .filter { it.packageName != context.packageName }
        .map { app -> AppInfo(app.packageName, pm.getApplicationLabel(app).toString()) }
        .sortedBy { it.label.lowercase() }
        .toList()
}
