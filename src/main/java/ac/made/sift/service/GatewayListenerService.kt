/*
 * Receives each posted notification, drops the app's own, group summaries and ones with no title
 * or text, and reads the needed fields on the calling thread. A background coroutine then checks
 * whether the posting package is managed and runs the classifier. An ignored verdict with
 * filtering on cancels the notification; otherwise it goes to the live inbox and into persisted
 * history. Both paths count a delivery per category through the DAO. Connection state is published
 * through the companion's flow, and the coroutine scope lives until onDestroy cancels it.
 */
package ac.made.sift.service

import ac.made.sift.classifier.Action
import ac.made.sift.classifier.ClassificationInput
import ac.made.sift.classifier.Classifier
import ac.made.sift.data.CapturedNotification
import ac.made.sift.data.LiveInbox
import ac.made.sift.data.NotificationRecord
import ac.made.sift.data.Prefs
import ac.made.sift.data.SiftDatabase

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Notification listener for the app. For each notification from a managed app it asks the
 * classifier for a verdict, cancels ignored or silenced ones when filtering is on, and records
 * what happened.
 */
class GatewayListenerService : NotificationListenerService() {

    /**
     * Assigned in onCreate, which the framework runs before any listener callback.
     */
    private lateinit var classifier: Classifier
    /**
     * SupervisorJob keeps one failing notification coroutine from cancelling the others, and the
     * Default dispatcher keeps classifier and database work off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        classifier = Classifier(SiftDatabase.get(this).dao())
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        connected.value = true
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        connected.value = false
        // Asks the system to bind the listener again after a disconnect; runCatching swallows any
        // exception from that call so the callback still returns normally.
        runCatching {
            requestRebind(ComponentName(this, GatewayListenerService::class.java))
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        if (sbn.packageName == packageName) return // never trigger on ourselves
        val notification = sbn.notification ?: return
        // Group summaries are dropped, so only individual notifications reach classification.
        if (notification.flags and Notification.FLAG_GROUP_SUMMARY != 0) return

        val extras = notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty()
        // Big text is used only when EXTRA_TEXT is absent; a present but empty EXTRA_TEXT stays
        // empty.
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
            ?: extras.getCharSequence(Notification.EXTRA_BIG_TEXT)?.toString().orEmpty()
        if (title.isBlank() && text.isBlank()) return // nothing to learn from or classify

        val channelId = notification.channelId
        val category = notification.category
        val contentIntent = notification.contentIntent
        // Channel importance from the current ranking.
        val channelImportance = run {
            val ranking = Ranking()
            val r = currentRanking
            // getRanking fills the reused Ranking object and returns false for an unknown key, so
            // a null ranking map or a missing key both yield IMPORTANCE_UNSPECIFIED.
            if (r != null && r.getRanking(sbn.key, ranking)) ranking.importance
            else NotificationManager.IMPORTANCE_UNSPECIFIED
        }

        val appName = appLabelFor(sbn.packageName)
        val target = sbn.packageName
        // The fallback key joins the package name and post time, e.g. "com.example.app" and 1000
        // give "com.example.app1000".
        val key = sbn.key ?: (target + sbn.postTime)

        scope.launch {
            val dao = SiftDatabase.get(this@GatewayListenerService).dao()
            // Unmanaged packages are left alone: no cancel, no inbox entry and no record.
            if (!dao.isManaged(target)) return@launch // only managed apps

            val input = ClassificationInput(target, title, text, channelId, category, channelImportance)
            val verdict = classifier.classify(input)
            // Both conditions must hold; with filtering off, an ignored notification takes the
            // normal delivery path below.
            val silence = verdict.ignored && Prefs.filteringEnabled(this@GatewayListenerService)
            if (silence) {
                cancelNotification(key)
                // A silenced notification is still counted for its category but adds nothing to
                // the inbox or history.
                dao.recordDelivered(target, verdict.category.name)
                return@launch
            }

            // Deliver to the in-memory session inbox so the user can see and vote on it.
            LiveInbox.add(
                CapturedNotification(
                    key = key,
                    packageName = target,
                    appLabel = appName,
                    title = title,
                    text = text,
                    channelId = channelId,
                    postTime = sbn.postTime,
                    category = verdict.category,
                    importance = verdict.importance,
                    action = verdict.action,
                    reason = verdict.reason,
                    contentIntent = contentIntent,
                ),
            )

            dao.recordDelivered(target, verdict.category.name)
            dao.persist(
                NotificationRecord(
                    key = key,
                    packageName = target,
                    appLabel = appName,
                    title = title,
                    text = text,
                    channelId = channelId,
                    postTime = sbn.postTime,
                    category = verdict.category.name,
                    importance = verdict.importance,
                    reason = verdict.reason,
                    seen = false,
                ),
            )
            // Each persisted notification also deletes rows older than HISTORY_TTL_MS, which is
            // 604,800,000 ms before now.
            dao.purgeOlderThan(System.currentTimeMillis() - HISTORY_TTL_MS)
            // A SILENCE action is still shown in the inbox and stored, and only then removed from
            // the shade when filtering is on.
            if (Prefs.filteringEnabled(this@GatewayListenerService) && verdict.action == Action.SILENCE) {
                cancelNotification(key)
            }
        }
    }

    private fun appLabelFor(pkg: String): String = try {
        val pm = packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        // An unknown or uninstalled package falls back to its last dotted segment, e.g.
        // "com.example.mail" gives "mail".
        pkg.substringAfterLast('.')
    }

    override fun onDestroy() {
        // Cancelling the scope stops any pending classification coroutines before the service is
        // torn down.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        /** History auto-deletion window: 7 days. */
        const val HISTORY_TTL_MS: Long = 7L * 24 * 60 * 60 * 1000

        /** Whether the listener is currently connected. */
        val connected = MutableStateFlow(false)
    }
}
