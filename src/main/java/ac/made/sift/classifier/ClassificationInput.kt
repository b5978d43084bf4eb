package ac.made.sift.classifier

/**
 * Everything needed to classify a notification, detached from Android
 * `StatusBarNotification`.
 */
data class ClassificationInput(
    val packageName: String,
    val title: String,
    val text: String,
    val channelId: String?,
    /** Android's own `Notification.category`, if the poster set one. */
    val androidCategory: String? = null,
    /** `NotificationChannel.importance`; `NotificationManager.IMPORTANCE_UNSPECIFIED` (-1000) when unknown. */
    val channelImportance: Int = -1000,
)
