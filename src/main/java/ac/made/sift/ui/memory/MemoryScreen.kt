/*
 * Renders a screen summarising per-app, per-category notification statistics collected from the
 * view model's stats flow. MemoryScreen filters and sorts those stats, derives a few totals from
 * them and passes the results to the card, row and button composables below. If nothing
 * passes the filter, only the header and EmptyMemory are shown. The forget button delegates to
 * vm.forgetEverything(); the screen redraws whenever the stats flow emits a new list. MemoryRow
 * animates its own bar, and appLabel turns package names into readable labels.
 */
package ac.made.sift.ui.memory

import ac.made.sift.classifier.Category
import ac.made.sift.data.AppCategoryStat
import ac.made.sift.ui.inbox.InboxViewModel
import ac.made.sift.ui.theme.displayFont
import ac.made.sift.ui.theme.SpaceMono
import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Memory: what Pingless has learned about the user's attention, per app and category.
 */
@Composable
fun MemoryScreen(vm: InboxViewModel, modifier: Modifier = Modifier) {
    // collectAsState recomposes this screen each time the flow emits, so every figure below is
    // recomputed from the newest list.
    val stats by vm.stats.collectAsState()
    val context = LocalContext.current

    // Only entries with at least one delivered notification, most delivered first.
    val rows = remember(stats) {
        // remember is keyed on stats, so filtering and sorting run again only when a new list
        // instance arrives, not on every recomposition.
        stats
            .filter { it.delivered > 0 }
            .sortedByDescending { it.delivered }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        Column(Modifier.padding(start = 26.dp, top = 28.dp, end = 26.dp, bottom = 8.dp)) {
            Text(
                "Memory",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 30.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = displayFont(),
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "What Pingless has learned about your attention. Patterns only, never the words.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                lineHeight = 19.sp,
            )
        }

        // return@Column leaves only the outer Column's content lambda, so the header above stays
        // visible and nothing below is drawn.
        if (rows.isEmpty()) {
            EmptyMemory()
            return@Column
        }

        // rows is non-empty here and every entry has delivered > 0, so totalSeen is always
        // positive at this point.
        val totalSeen = rows.sumOf { it.delivered }
        // Entries whose category has baseImportance below 4 count as noise that would have been
        // kept out of the way.
        val noise = rows.filter { Category.fromName(it.category).baseImportance < 4 }
        val removed = noise.sumOf { it.delivered }
        // Integer division truncates the percentage. For example, removed 12 of totalSeen 37 gives
        // 1200 / 37 = 32, not 32.4.
        val quieter = if (totalSeen > 0) (removed * 100) / totalSeen else 0
        // A package can appear once per category, so packages are de-duplicated before counting
        // apps.
        val apps = rows.map { it.packageName }.distinct().size

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 26.dp, end = 26.dp, top = 10.dp, bottom = 28.dp),
        ) {
            memoryScreenItems(rows, quieter, totalSeen, removed, apps, context, vm, this)
        }
    }
}

/** The list content of [MemoryScreen], from the figures it computed. */
internal fun memoryScreenItems(
    entries: List<AppCategoryStat>,
    pct: Int,
    totalDelivered: Int,
    quiet: Int,
    apps: Int,
    context: Context,
    vm: InboxViewModel,
    scope: LazyListScope,
) = with(scope) {
    item {
        HeroCard(pct, totalDelivered, quiet, apps)
    }
    item {
        Spacer(Modifier.height(14.dp))
        PrivacyCard(entries.size)
    }
    item {
        Spacer(Modifier.height(18.dp))
        Text(
            "LEARNED FROM YOU",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.2.sp,
        )
    }
    // The key ties each item's remembered state, such as its bar animation, to one package
    // and category pair when the list re-sorts. appLabel queries the PackageManager each
    // time a row is composed.
    items(entries, key = { it.packageName + it.category }) { row ->
        MemoryRow(row, appLabel(context, row.packageName))
    }
    item {
        // Clearing is left to the view model. If stats then emits an empty list, the
        // screen falls back to EmptyMemory.
        ForgetButton(onClick = { vm.forgetEverything() })
    }
    item {
        Text(
            "Learning is stored only on this device and is never uploaded.",
            modifier = Modifier.padding(top = 40.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 10.sp,
        )
    }
}

/**
 * Displays the values computed in MemoryScreen without changing them. total is the delivered sum
 * and removed is the noise sum.
 */
@Composable
internal fun HeroCard(quieter: Int, total: Int, removed: Int, apps: Int) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(18.dp))
            .padding(22.dp),
    ) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                "$quieter",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 52.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = displayFont(),
            )
            // Padding on a Spacer with no content gives it a size of twice the padding, which
            // leaves a 4dp gap between the number and its suffix.
            Spacer(Modifier.padding(2.dp))
            Text(
                "% quieter",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 22.sp,
                fontStyle = FontStyle.Italic,
                fontFamily = displayFont(),
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }
        Spacer(Modifier.height(10.dp))
        Text(
            "Of $total notifications, Pingless would have kept $removed out of your way, across $apps apps.",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp,
            lineHeight = 20.sp,
        )
    }
}

/**
 * patterns receives the number of rows shown on the screen.
 */
@Composable
internal fun PrivacyCard(patterns: Int) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(
                Brush.verticalGradient(listOf(Color(0xFF16150F), Color(0xFF262318))),
            )
            .padding(18.dp),
    ) {
        Text(
            "Stored on this device only",
            color = Color(0xFFEFECE0),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(7.dp))
        Text(
            "Everything Pingless keeps stays on this device, in encrypted storage, and is never uploaded.",
            color = Color(0xFFB9B2A0),
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
        Spacer(Modifier.height(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(26.dp), verticalAlignment = Alignment.Top) {
            Metric("$patterns", "Patterns")
            // These two metrics are fixed literals and are not computed from any data.
            Metric("0", "Bytes sent")
            Metric("0", "Accounts")
        }
    }
}

/**
 * Shows the value above its label, and the label is uppercased only for display.
 */
@Composable
private fun Metric(value: String, label: String) {
    Column {
        Text(value, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = SpaceMono)
        Spacer(Modifier.height(2.dp))
        Text(
            label.uppercase(),
            color = Color(0xFFA39C8A),
            fontSize = 10.sp,
            letterSpacing = 0.8.sp,
        )
    }
}

/**
 * rate is opened divided by delivered. For example, 3 opened of 12 delivered gives 0.25, which
 * becomes 25% and "Mixed signals so far".
 */
@Composable
internal fun MemoryRow(stat: AppCategoryStat, label: String) {
    val category = Category.fromName(stat.category)
    val color = Color(category.color)
    val opened = stat.opened
    val seen = stat.delivered
    val rate = if (seen > 0) opened.toFloat() / seen else 0f
    // The flag starts false and LaunchedEffect(Unit) sets it true after the first composition.
    // This makes the bar animate from 0 up to rate over 800ms when the row enters composition.
    // Later changes to rate animate from the bar's current fill.
    val barStarted = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { barStarted.value = true }
    val fill by animateFloatAsState(if (barStarted.value) rate else 0f, tween(800), label = "bar")
    // toInt truncates, so a rate of 0.599 becomes 59 and falls in the mixed band rather than "open
    // most".
    val percent = (rate * 100).toInt()
    // Boundaries are inclusive: 60 and above counts as open, 20 and below counts as skip, and 21
    // to 59 counts as mixed.
    val verdict = when {
        percent >= 60 -> "You open most of these"
        percent <= 20 -> "You skip most of these"
        else -> "Mixed signals so far"
    }

    Column(Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            Text(
                category.label.uppercase(),
                color = color,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.0.sp,
            )
        }
        Spacer(Modifier.height(11.dp))
        Box(
            Modifier
                .fillMaxWidth()
                .height(7.dp)
                .clip(RoundedCornerShape(99.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        ) {
            // The inner bar takes the animated fraction of the track's width. Both bars are
            // clipped to the same rounded shape, so the filled part keeps rounded ends.
            Box(
                Modifier
                    .fillMaxWidth(fill)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(99.dp))
                    .background(color),
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "$verdict · $seen seen, $opened opened",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
            )
            Spacer(Modifier.weight(1f))
            Text(
                "$percent%",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = SpaceMono,
            )
        }
    }
}

/**
 * The order of modifiers matters here. Clipping before clickable keeps the ripple inside the
 * rounded corners. Padding after clickable makes the whole padded area respond to taps.
 */
@Composable
internal fun ForgetButton(onClick: () -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(top = 26.dp)
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 13.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            "Forget everything Pingless learned",
            color = Color(0xFF9A4634),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Fills the remaining space and centres the message, shown when no entry has a delivered
 * notification.
 */
@Composable
private fun EmptyMemory() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "Nothing learned yet.",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 22.sp,
                fontStyle = FontStyle.Italic,
                fontFamily = displayFont(),
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "Let some notifications arrive and interact\nwith them. Patterns build here.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * getApplicationInfo throws for a package that is not installed or not visible to this app, and
 * any exception leads to the fallback.
 */
internal fun appLabel(context: Context, pkg: String): String = try {
    val pm = context.packageManager
    pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
} catch (e: Exception) {
    // The fallback takes the last dot-separated segment and capitalises it, so "com.example.chat"
    // becomes "Chat".
    pkg.substringAfterLast('.').replaceFirstChar { it.uppercase() }
}
