/*
 * Renders the smart inbox: it collects the view model's notification list, splits it by importance
 * into three tiers and shows each non-empty tier under a section header in one lazy list, with the
 * lowest tier collapsed until its header is tapped. Open, dismiss and mute go straight back to the
 * view model. Edit instead stores the tapped notification in local `selected` state. While that
 * state is non-null an edit bottom sheet is shown, which holds its own draft values and reports
 * them only on save; every outcome of the sheet clears `selected` again.
 */
package ac.made.sift.ui.inbox

import ac.made.sift.classifier.Action
import ac.made.sift.classifier.Category
import ac.made.sift.data.CapturedNotification
import ac.made.sift.data.Prefs
import ac.made.sift.ui.theme.Wordmark
import ac.made.sift.ui.theme.displayFont
import ac.made.sift.ui.theme.MadeGreen
import ac.made.sift.ui.theme.SpaceMono

import android.text.format.DateUtils

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SmartInboxScreen(vm: InboxViewModel, modifier: Modifier = Modifier) {
    // collectAsState recomposes the screen on every emission of vm.items, so the counts and the
    // three buckets below are recomputed from the latest list each time.
    val items by vm.items.collectAsState()
    // Besides naming the notification being edited, this value decides whether the edit sheet is
    // shown at all: null means no sheet.
    var selected by remember { mutableStateOf<CapturedNotification?>(null) }
    val context = LocalContext.current

    // Read once per composition entry.
    val advanced = remember { Prefs.advancedMode(context) }

    Column(modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // The quiet count tests each item's action for SILENCE, so it is computed independently of
        // the importance-based Silenced bucket below and need not equal its size.
        Header(sorted = items.size, quiet = items.count { it.action == Action.SILENCE }, onSample = vm::injectDemo)

        // An empty list replaces the whole list area with EmptyState; the header, its sample
        // button and the edit sheet are still composed.
        if (items.isEmpty()) {
            EmptyState()
        } else {
            // For whole-number importance the three filters split the list with no overlap and no
            // gap: 9 goes to Priority, 5 to Noted, and 2, 0 or a negative value to Silenced, so
            // each item lands in exactly one bucket.
            val priority = items.filter { it.importance >= 7 }
            val summary = items.filter { it.importance in 4..6 }
            val silenced = items.filter { it.importance <= 3 }
            // Silenced notifications stay hidden until the user opens the bucket.
            var showSilenced by remember { mutableStateOf(false) }

            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 26.dp, vertical = 4.dp),
            ) {
                // Local helper that emits one lazy item per notification, keyed by it.key. Lazy
                // lists reject duplicate keys, and since the buckets never share an item, this
                // holds as long as vm.items itself has no repeated key.
                fun group(bucket: List<CapturedNotification>) {
                    items(bucket, key = { it.key }) { n ->
                        NotificationRow(
                            n,
                            advanced,
                            onOpen = { vm.onOpen(n) },
                            onDismiss = { vm.onDismiss(n) },
                            onEdit = { selected = n },
                            onMute = { vm.muteApp(n) },
                        )
                        // The divider sits inside the keyed item, so it moves and disappears
                        // together with its row.
                        HorizontalDivider(
                            color = MaterialTheme.colorScheme.outline,
                        )
                    }
                }

                // Headers are separate lazy items emitted only for non-empty buckets, so a tier
                // with no notifications leaves no empty header behind.
                if (priority.isNotEmpty()) {
                    item { SectionHeader("Priority", priority.size, highlighted = true) }
                    group(priority)
                }
                if (summary.isNotEmpty()) {
                    item { SectionHeader("Noted", summary.size) }
                    group(summary)
                }
                // The Silenced header, with its count, is shown whenever the bucket has items;
                // only the rows below it depend on showSilenced, which each tap on the header
                // flips.
                if (silenced.isNotEmpty()) {
                    item {
                        SectionHeader(
                            "Silenced",
                            silenced.size,
                            collapsible = true,
                            expanded = showSilenced,
                            onClick = { showSilenced = !showSilenced },
                        )
                    }
                    if (showSilenced) {
                        group(silenced)
                    }
                }
            }
        }
    }

    // The lambdas close over this captured item, so save and reset act on the notification that
    // opened the sheet; every path sets selected to null, which removes the sheet.
    selected?.let { item ->
        EditSheet(
            item = item,
            onDismiss = { selected = null },
            onSave = { category, importance, ignore ->
                vm.onCustomize(item, category, importance, ignore)
                selected = null
            },
            onReset = {
                vm.onResetOverride(item)
                selected = null
            },
        )
    }
}

@Composable
private fun Header(sorted: Int, quiet: Int, onSample: () -> Unit) {
    // Fixed header block: wordmark, badge, a sample button wired to the caller's onSample, and an
    // optional counts line.
    Column(Modifier.fillMaxWidth().padding(start = 26.dp, top = 28.dp, end = 26.dp, bottom = 16.dp)) {
        Wordmark("pingless", fontSize = 38.sp)
        Spacer(Modifier.height(8.dp))
        // On-device badge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(7.dp).clip(CircleShape).background(MadeGreen))
            Spacer(Modifier.width(8.dp))
            Text(
                "ON-DEVICE · 0 BYTES SENT",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
                fontFamily = SpaceMono,
                letterSpacing = 1.4.sp,
            )
        }
        Spacer(Modifier.height(8.dp))
        ActionLabel("TRY A SAMPLE", onClick = onSample)
        // The counts line is omitted while nothing has been sorted, so an empty inbox shows no "0
        // SORTED" text.
        if (sorted > 0) {
            Spacer(Modifier.height(8.dp))
            Text(
                "$sorted SORTED · $quiet KEPT QUIET",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
                fontFamily = SpaceMono,
                letterSpacing = 0.8.sp,
            )
        }
    }
}

@Composable
private fun EmptyState() {
    // Fills the space left under the header and centres a two-line placeholder shown while the
    // list is empty.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "Listening.",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 26.sp,
                fontStyle = FontStyle.Italic,
                fontFamily = displayFont(),
            )
            Spacer(Modifier.height(10.dp))
            Text(
                "The next notification that arrives\nwill appear here, sorted.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * A tier divider. Only collapsible sections are clickable; they also show a
 * SHOW/HIDE toggle.
 */
@Composable
private fun SectionHeader(
    label: String,
    count: Int,
    highlighted: Boolean = false,
    collapsible: Boolean = false,
    expanded: Boolean = false,
    onClick: () -> Unit = {},
) {
    // Only the Priority header passes highlighted, which gives its label the stronger onBackground
    // colour.
    val labelColor = if (highlighted)
        MaterialTheme.colorScheme.onBackground
    else MaterialTheme.colorScheme.onSurfaceVariant
    // The clickable modifier is added only for collapsible headers, so Priority and Noted ignore
    // taps; for Silenced the full row width is the tap target.
    Row(
        Modifier
            .fillMaxWidth()
            .then(if (collapsible) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(top = 28.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label.uppercase(),
            color = labelColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = SpaceMono,
            letterSpacing = 1.6.sp,
        )
        Spacer(Modifier.width(10.dp))
        Text(
            count.toString(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
            fontFamily = SpaceMono,
        )
        // The weighted spacer takes the leftover width, pushing the SHOW/HIDE text to the row's
        // far end.
        if (collapsible) {
            Spacer(Modifier.weight(1f))
            Text(
                if (expanded) "HIDE" else "SHOW",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
                fontFamily = SpaceMono,
                letterSpacing = 1.sp,
            )
        }
    }
}

/**
 * One notification card: a meta line with the category, importance and age, then the app, title
 * and text, then the action with its reason, and finally two action labels; each tap is forwarded
 * to the caller's callbacks.
 */
@Composable
private fun NotificationRow(
    item: CapturedNotification,
    advanced: Boolean,
    onOpen: () -> Unit,
    onDismiss: () -> Unit,
    onEdit: () -> Unit,
    onMute: () -> Unit,
) {
    // Uses the same threshold as the Silenced bucket: importance 3 or less fades the card to 48%
    // opacity, lowercases the category label and tightens its letter spacing.
    val quiet = item.importance <= 3
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen)
            .alpha(if (quiet) 0.48f else 1f)
            .padding(vertical = 22.dp),
    ) {
        Row(verticalAlignment = Alignment.Bottom) {
            val cat = item.category
            Text(
                text = if (quiet) cat.label.lowercase() else cat.label.uppercase(),
                color = Color(cat.color),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = SpaceMono,
                letterSpacing = if (quiet) 0.4.sp else 1.4.sp,
            )
            Spacer(Modifier.weight(1f))
            Text(
                "${item.importance}",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = SpaceMono,
            )
            Spacer(Modifier.width(12.dp))
            // The age string compares postTime with the clock read during composition at minute
            // resolution, so the text only changes when this row recomposes, not as time passes.
            Text(
                DateUtils.getRelativeTimeSpanString(
                    item.postTime,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                ).toString(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
                fontFamily = SpaceMono,
            )
        }
        Spacer(Modifier.height(14.dp))
        Text(
            item.appLabel,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
        // A blank title or text is skipped entirely rather than leaving an empty line in the card.
        if (item.title.isNotBlank()) {
            Text(
                item.title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 19.sp,
                fontFamily = displayFont(),
                lineHeight = 24.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (item.text.isNotBlank()) {
            Text(
                item.text,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                lineHeight = 20.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(12.dp))
        // Joins the action's label and the reason with a full stop, as in "<label>. <reason>".
        Text(
            "${item.action.label}. ${item.reason}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            fontStyle = FontStyle.Italic,
        )
        Spacer(Modifier.height(14.dp))
        // Advanced mode swaps MUTE for EDIT.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // advanced comes from the parent's Prefs read, so every row shows the same choice and
            // DISMISS is always present.
            if (advanced) {
                ActionLabel("EDIT", onClick = onEdit)
            } else {
                ActionLabel("MUTE", onClick = onMute)
            }
            Spacer(Modifier.width(24.dp))
            ActionLabel("DISMISS", onClick = onDismiss)
        }
    }
}

@Composable
private fun ActionLabel(
    text: String,
    color: Color = Color.Unspecified,
    onClick: () -> Unit,
) {
    // When no colour is passed, and no caller here passes one, the text falls back to
    // onSurfaceVariant.
    Text(
        text,
        modifier = Modifier.clickable(onClick = onClick),
        color = if (color == Color.Unspecified) MaterialTheme.colorScheme.onSurfaceVariant else color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = SpaceMono,
        letterSpacing = 1.1.sp,
    )
}

// ---------------------------------------------------------------------------
// Edit sheet.
// ---------------------------------------------------------------------------

private fun tier(importance: Int): Pair<String, Color> = when {
        // These thresholds match the inbox buckets: 7 or more reads Deliver now, 4 to 6 reads
        // Summarize later, and anything lower, such as 3 or 0, reads Silenced.
        importance >= 7 -> "Deliver now" to Color(0xFF2E7D5B)
        importance >= 4 -> "Summarize later" to Color(0xFFB26A00)
        else -> "Silenced" to Color(0xFF9A958B)
    }

/** The edit sheet's category picker: one chip per category, the current one selected. */
@Composable
private fun CategoryChips(selected: Category, onSelect: (Category) -> Unit) {
    // Chips follow the declaration order of Category.entries, and a chip is marked selected when
    // it equals the current draft category.
    Category.entries.forEach { cat ->
        FilterChip(
            selected = cat == selected,
            onClick = { onSelect(cat) },
            label = { Text(cat.label, color = Color(cat.color)) },
        )
    }
}

/**
 * Bottom sheet that edits draft copies of the category, importance and ignore flag. Nothing leaves
 * it until Save or Default is pressed or the sheet is dismissed.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun EditSheet(
    item: CapturedNotification,
    onDismiss: () -> Unit,
    onSave: (Category, Int, Boolean) -> Unit,
    onReset: () -> Unit,
) {
    // These drafts start from the item when the sheet first composes. They are remembered without
    // a key, so they keep their values for as long as the sheet stays in the composition.
    var category by remember { mutableStateOf(item.category) }
    var importance by remember { mutableFloatStateOf(item.importance.toFloat()) }
    // Unlike the other two drafts, the ignore flag always starts off, whatever the item is.
    var ignore by remember { mutableStateOf(false) }

    // Recomputed on each recomposition from the truncated slider value, so the number and tier
    // label change together while dragging.
    val (tierLabel, tierColor) = tier(importance.toInt())

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = MaterialTheme.colorScheme.surface) {
        Column(Modifier.padding(start = 24.dp, end = 24.dp, bottom = 28.dp)) {
            Text(item.appLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text("How should we treat these?", color = MaterialTheme.colorScheme.onSurface, fontSize = 21.sp, fontWeight = FontWeight.Medium, fontFamily = displayFont())
            Spacer(Modifier.height(4.dp))
            Text("Tuned just for you. Stored on this device.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)

            // Category
            Text("CATEGORY", Modifier.padding(top = 20.dp, bottom = 10.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.4.sp)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CategoryChips(category) { category = it }
            }

            // Importance slider
            if (!ignore) {
                // This whole block is hidden while ignore is on; the importance draft keeps its
                // value and is still passed to onSave.
                Text("PRIORITY", Modifier.padding(top = 22.dp, bottom = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.4.sp)
                Row(verticalAlignment = Alignment.Bottom) {
                    Text("${importance.toInt()}", color = tierColor, fontSize = 42.sp, fontWeight = FontWeight.Medium, fontFamily = displayFont())
                    Spacer(Modifier.width(11.dp))
                    Text(tierLabel, Modifier.padding(bottom = 8.dp), color = tierColor, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
                // Nine steps over 0..10 give eleven snap points, the whole numbers 0 to 10, so
                // toInt() on a snapped value loses nothing: 7f becomes 7, Deliver now.
                Slider(value = importance, onValueChange = { importance = it }, valueRange = 0f..10f, steps = 9)
            }

            // Never show
            Row(
                Modifier.fillMaxWidth().padding(top = 20.dp).clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)).padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("Don't show these at all", color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(2.dp))
                    Text("Drop them entirely — not even kept in Pingless.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
                Spacer(Modifier.width(12.dp))
                // Turning the switch on hides the priority section and relabels the save button to
                // Never show this.
                Switch(checked = ignore, onCheckedChange = { ignore = it })
            }

            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Default discards the drafts and calls onReset, which the parent routes to
                // vm.onResetOverride before closing the sheet.
                OutlinedButton(onClick = onReset) { Text("Default") }
                // Save passes the draft category, the truncated importance and the ignore flag, in
                // that order.
                Button(
                    onClick = { onSave(category, importance.toInt(), ignore) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary),
                ) { Text(if (ignore) "Never show this" else "Save preference") }
            }
        }
    }
}
