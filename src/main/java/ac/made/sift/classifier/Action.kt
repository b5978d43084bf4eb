package ac.made.sift.classifier

/**
 * What to do with a notification.
 */
enum class Action(val label: String) {
    DELIVER("Deliver"),
    SUMMARIZE("Summarize later"),
    SILENCE("Silence"),
    ;

    companion object {
        /** Importance → action: 7 and up delivers, 4 to 6 is summarized, the rest is silenced. */
        fun fromImportance(score: Int): Action = when {
            // Checked from the highest threshold down, so the first match wins; a score of 7 or
            // more never reaches SUMMARIZE.
            score >= 7 -> DELIVER
            score >= 4 -> SUMMARIZE
            else -> SILENCE
        }
    }
}
