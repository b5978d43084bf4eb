/*
 * Holds the inbox screen's state and turns user actions into updates of the shared in-memory
 * LiveInbox and the database. Each action first changes LiveInbox on the caller's thread so the
 * list reacts at once, then launches a viewModelScope coroutine to write counters, records or
 * overrides through the dao. On creation it drops records older than the history window and
 * reseeds LiveInbox from up to 200 recent ones. Usage stats and managed packages come from dao
 * observers exposed as StateFlows.
 */
package ac.made.sift.ui.inbox

import ac.made.sift.classifier.Action
import ac.made.sift.classifier.Category
import ac.made.sift.classifier.ClassificationInput
import ac.made.sift.classifier.Classifier
import ac.made.sift.classifier.DemoData
import ac.made.sift.data.AppCategoryStat
import ac.made.sift.data.CapturedNotification
import ac.made.sift.data.CategoryOverride
import ac.made.sift.data.LiveInbox
import ac.made.sift.data.ManagedApp
import ac.made.sift.data.NotificationRecord
import ac.made.sift.data.RECOMMENDED_APPS
import ac.made.sift.data.SiftDatabase
import ac.made.sift.service.GatewayListenerService

import android.app.Application
import android.app.PendingIntent
import android.content.Intent

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class InboxViewModel(app: Application) : AndroidViewModel(app) {
    private val dao = SiftDatabase.get(app).dao()
    private val classifier = Classifier(dao)
    /**
     * LiveInbox's flow is exposed directly, so changes made here and by anything else that updates
     * LiveInbox appear in the same list.
     */
    val items: StateFlow<List<CapturedNotification>> = LiveInbox.items

    /**
     * WhileSubscribed(5000) keeps the dao query collected for five seconds after the last
     * collector leaves, so a brief resubscribe reuses it; until the first emission the value is an
     * empty list.
     */
    val stats: StateFlow<List<AppCategoryStat>> =
        dao.observeStats().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Packages currently managed by Sift. */
    val managedApps: StateFlow<Set<String>> =
        dao.observeManaged().map { it.toSet() }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    fun setManaged(pkg: String, managed: Boolean) {
        viewModelScope.launch {
            // The change reaches the UI only through managedApps once the dao observer emits
            // again.
            if (managed) dao.addManaged(ManagedApp(pkg)) else dao.removeManaged(pkg)
        }
    }

    /** One-tap in-app setup: include whichever recommended apps are installed. */
    fun quickStartManage() {
        // The package manager is taken before launching, and the query below runs inside the
        // coroutine.
        val pm = getApplication<Application>().packageManager
        viewModelScope.launch {
            // Installed launcher apps; an empty set if the query fails.
            val installed = runCatching {
                pm.queryIntentActivities(
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0,
                ).map { it.activityInfo.applicationInfo.packageName }.toSet()
            }.getOrDefault(emptySet())
            // Only packages that are both recommended and found as launcher apps are added, so a
            // failed query adds nothing.
            RECOMMENDED_APPS.filter { it in installed }.forEach { dao.addManaged(ManagedApp(it)) }
        }
    }

    /** Keeps the notification's current category but drops its importance to 2. */
    fun muteApp(item: CapturedNotification) = onCustomize(item, item.category, importance = 2)

    /**
     * Index into the demo samples; it lives only in memory and starts again at 0 in a new view
     * model.
     */
    private var demoIndex = 0

    init {
        viewModelScope.launch {
            // Keep only the last week of records, then rehydrate the inbox.
            val cutoff = System.currentTimeMillis() - GatewayListenerService.HISTORY_TTL_MS
            // The same cutoff is used to purge and to read, so the seed holds at most 200 records
            // posted after it.
            dao.purgeOlderThan(cutoff)
            // Seeded rows carry no contentIntent, so opening them falls back to the app's launch
            // intent.
            LiveInbox.seed(dao.recentRecords(cutoff, 200).map { it.toCaptured() })
        }
    }

    /** Opening a notification marks it seen, opens the source, and records the open. */
    fun onOpen(item: CapturedNotification) {
        // The seen flag changes in memory immediately; the database copy is updated later in the
        // coroutine.
        LiveInbox.markSeen(item.key)
        openSource(item)
        viewModelScope.launch {
            dao.recordOpened(item.packageName, item.category.name)
            dao.markRecordSeen(item.key)
        }
    }

    /** Dismissing removes the notification and records the dismissal for its app and category. */
    fun onDismiss(item: CapturedNotification) {
        LiveInbox.remove(item.key)
        viewModelScope.launch {
            dao.recordDismissed(item.packageName, item.category.name)
            dao.deleteRecord(item.key)
        }
    }

    private fun openSource(item: CapturedNotification) {
        val pending = item.contentIntent
        if (pending != null) {
            // A successful send returns; a cancelled intent falls through to launching the app,
            // while other exceptions are not caught.
            try { pending.send(); return } catch (_: PendingIntent.CanceledException) { /* fall through */ }
        }
        val app = getApplication<Application>()
        app.packageManager.getLaunchIntentForPackage(item.packageName)?.let {
            // NEW_TASK is added because the activity is started from the application context, and
            // any failure to start is swallowed.
            runCatching { it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); app.startActivity(it) }
        }
    }

    /**
     * The action is derived again from the stored importance, and the category comes from its
     * stored name through Category.fromName.
     */
    private fun NotificationRecord.toCaptured() = CapturedNotification(
        key = key,
        packageName = packageName,
        appLabel = appLabel,
        title = title,
        text = text,
        channelId = channelId,
        postTime = postTime,
        category = Category.fromName(category),
        importance = importance,
        action = Action.fromImportance(importance),
        reason = reason,
        seen = seen,
        contentIntent = null,
    )

    /** Pins a category and importance for this app's channel, or ignores it outright. */
    fun onCustomize(item: CapturedNotification, category: Category, importance: Int, ignored: Boolean = false) {
        // Values outside 0..10 are pinned, so 14 becomes 10 and -3 becomes 0; the same clamped
        // value goes to both LiveInbox and the override.
        val clamped = importance.coerceIn(0, 10)
        val key = item.key
        if (ignored) LiveInbox.remove(key) else LiveInbox.recategorize(key, category, clamped)
        viewModelScope.launch {
            dao.upsertOverride(
                CategoryOverride(
                    packageName = item.packageName,
                    channelId = item.channelId.orEmpty(),
                    category = category.name,
                    importance = clamped,
                    ignored = ignored,
                    updatedAt = System.currentTimeMillis(),
                ),
            )
            // The record is deleted only for ignored items, after the override is written, so it
            // is not seeded again on the next start.
            if (ignored) dao.deleteRecord(key)
        }
    }

    /** Forgets the override and re-classifies the live row. */
    fun onResetOverride(item: CapturedNotification) {
        viewModelScope.launch {
            dao.deleteOverride(item.packageName, item.channelId.orEmpty())
            // Classification runs after the delete in the same coroutine, so any override lookup
            // it makes through the dao no longer finds the removed pin.
            val r = classifier.classify(
                ClassificationInput(item.packageName, item.title, item.text, item.channelId),
            )
            LiveInbox.reclassify(item.key, r.category, r.importance, r.reason)
        }
    }

    /** Injects the next demo sample as a classified notification. */
    fun injectDemo() {
        // The modulo wraps the index, so with 5 samples the eighth call (demoIndex 7) picks sample
        // 2.
        val sample = DemoData.samples[demoIndex % DemoData.samples.size]
        demoIndex++
        val now = System.currentTimeMillis()
        viewModelScope.launch {
            val r = classifier.classify(
                ClassificationInput(sample.packageName, sample.title, sample.text, null),
            )
            // The live row and the persisted record share the key "demo-" plus the timestamp, so
            // later open or dismiss calls reach both.
            LiveInbox.add(
                CapturedNotification(
                    key = "demo-$now",
                    packageName = sample.packageName,
                    appLabel = sample.appLabel,
                    title = sample.title,
                    text = sample.text,
                    channelId = null,
                    postTime = now,
                    category = r.category,
                    importance = r.importance,
                    action = r.action,
                    reason = r.reason,
                ),
            )
            dao.recordDelivered(sample.packageName, r.category.name)
            dao.persist(
                NotificationRecord(
                    key = "demo-$now",
                    packageName = sample.packageName,
                    appLabel = sample.appLabel,
                    title = sample.title,
                    text = sample.text,
                    channelId = null,
                    postTime = now,
                    category = r.category.name,
                    importance = r.importance,
                    reason = r.reason,
                    seen = false,
                ),
            )
        }
    }

    /** Wipes usage counters and overrides; the inbox itself stays. */
    fun forgetEverything() {
        viewModelScope.launch {
            // Only stats and overrides are cleared; stored records and LiveInbox are left as they
            // are.
            dao.clearStats()
            dao.clearOverrides()
        }
    }
}
