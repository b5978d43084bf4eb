package ac.made.sift.classifier

import ac.made.sift.data.SiftDao

/**
 * Cheap, transparent heuristic classifier: one-time codes are always delivered, user
 * overrides come next, then app defaults sharpened by keywords, learned open rates and
 * the posting app's own channel importance. Explanations are human-readable.
 */
class Classifier(private val dao: SiftDao) {

    /**
     * Steps run in a fixed order and each early return wins, so a one-time code beats even an
     * "ignored" override.
     */
    suspend fun classify(input: ClassificationInput): Classification {
        // Title and text are joined with a space so a keyword split across them can still match;
        // lowercasing matches the all-lowercase keyword lists.
        val blob = "${input.title} ${input.text}".lowercase()

        // 1. Safety rules that never depend on anything else.
        if (containsOtp(blob)) {
            return Classification(Category.FINANCE, 10, Action.DELIVER,
                "One-time code, always delivered.")
        }

        // 2. A user override for this exact app+channel beats the heuristics below.
        dao.getOverride(input.packageName, input.channelId.orEmpty())?.let { ov ->
            val cat = Category.fromName(ov.category)
            // Stored importance is clamped to 0..10 before it picks an action, so a bad stored
            // value cannot fall outside the scale.
            val importance = ov.importance.coerceIn(0, 10)
            return if (ov.ignored) Classification(cat, 0, Action.SILENCE, "You chose not to see these.", ignored = true)
            else Classification(cat, importance,
                Action.fromImportance(importance),
                "Your priority for this app, set by you.")
        }

        // 3. Baseline from the app's category, sharpened by what the text actually says.
        var category = PackageCategories.base(input.packageName)
        var importance = baseImportance(category)
        var reason = "Default for this app"

        // The app's own notification category is only consulted when the package is unknown
        // (OTHER), so a known package's default is never replaced by it.
        val androidHint = androidCategoryHint(input.androidCategory)
        if (category == Category.OTHER && androidHint != null) {
            category = androidHint.first
            importance = androidHint.second
            reason = "Based on the app's own labelling."
        }

        val hasPromo = Keywords.anyIn(blob, Keywords.promo)
        val hasFinance = Keywords.anyIn(blob, Keywords.finance)
        val hasUrgent = Keywords.anyIn(blob, Keywords.urgentTransactional)
        val hasSocialEngagement = Keywords.anyIn(blob, Keywords.socialEngagement)
        val hasDm = Keywords.anyIn(blob, Keywords.directMessage)
        val hasWorkAction = Keywords.anyIn(blob, Keywords.workActionable)

        // Only the first matching branch applies, so the order is the priority: finance beats
        // promo, and promo beats the DM, work, delivery and social rules.
        when {
            // OTP/verification lives under FINANCE so the category rules also pin it;
            // the safety rule above already returns for these.
            containsOtp(blob) -> { category = Category.FINANCE; importance = 10
                reason = "Looks like a one-time code — you probably need it right now." }
            hasFinance && !hasPromo -> { category = Category.FINANCE; importance = 9
                reason = "Reads like a money/account alert." }
            // A promo line that mentions delivery or money is not demoted, e.g. "order now,
            // arriving in 10 mins" stays at its default.
            hasPromo && !hasUrgent && !hasFinance -> { category = Category.PROMOTIONS; importance = 1
                reason = "Promotional language detected — low priority." }
            // A DM keyword only upgrades apps already classed SOCIAL or MESSAGES, so "sent you" in
            // a shopping app is left alone.
            hasDm && (category == Category.SOCIAL || category == Category.MESSAGES) -> {
                category = Category.MESSAGES; importance = 8
                reason = "Looks like a direct message." }
            hasWorkAction && category == Category.WORK -> {
                importance = 8; reason = "Looks like a task or deadline that needs you." }
            hasUrgent && category == Category.DELIVERIES -> { importance = 9
                reason = "Live order update." }
            hasSocialEngagement && category == Category.SOCIAL -> { importance = 2
                reason = "Social engagement (likes/follows/suggestions)." }
        }

        // 4. Learning: nudge by how often the user actually opens this app+category.
        val adjusted = applyLearning(input.packageName, category, importance)
        // The note is appended only when learning actually moved the score, so a clamped or
        // neutral rate adds no text.
        if (adjusted != importance) {
            importance = adjusted
            reason += learningNote(input.packageName, category)
        }

        // 5. The posting app's own low channel importance caps the result at 3.
        input.channelImportance.let { ci ->
            if (ci in 0..2 && importance > 3) { importance = 3; reason = "The app itself marks these low priority." }
        }

        // The action is derived last so it reflects the channel cap and learning, not the keyword
        // score.
        val action = Action.fromImportance(importance)
        return Classification(category, importance, action, reason)
    }

    private fun baseImportance(c: Category) = c.baseImportance

    private fun androidCategoryHint(c: String?): Pair<Category, Int>? = when (c) {
        "call" -> Category.MESSAGES to 9
        "alarm" -> Category.SYSTEM to 9
        "msg" -> Category.MESSAGES to 7
        "email" -> Category.WORK to 6
        "reminder" -> Category.WORK to 7
        "event" -> Category.WORK to 7
        "social" -> Category.SOCIAL to 3
        "promo" -> Category.PROMOTIONS to 1
        "progress" -> Category.DELIVERIES to 7
        "transport" -> Category.DELIVERIES to 7
        "err" -> Category.SYSTEM to 9
        "status" -> Category.SYSTEM to 5
        "service" -> Category.SYSTEM to 5
        "sys" -> Category.SYSTEM to 5
        "recommendation" -> Category.PROMOTIONS to 1
        else -> null
    }

    /** If the user consistently opens this slice, lift it; if they rarely do, push it down. */
    private suspend fun applyLearning(pkg: String, category: Category, base: Int): Int {
        val stat = dao.getStat(pkg, category.name) ?: return base
        // Needs at least 5 deliveries; e.g. 4 of 4 opened still returns base unchanged.
        if (stat.delivered < 5) return base // not enough signal yet
        // Example: 3 opened of 20 delivered gives 0.15, which pushes a 7 down to 5.
        val openRate = stat.opened.toFloat() / stat.delivered
        val delta = when {
            openRate >= 0.6f -> +2
            openRate <= 0.15f -> -2
            else -> 0
        }
        // The result stays in 0..10, so a 9 with +2 becomes 10, not 11.
        return (base + delta).coerceIn(0, 10)
    }

    /**
     * It re-reads the stat and is only called after a change, so the rate here is either >= 0.6 or
     * <= 0.15 and the two-way message is enough.
     */
    private suspend fun learningNote(pkg: String, category: Category): String {
        val stat = dao.getStat(pkg, category.name) ?: return ""
        // Divisor floored at 1 so a zero-delivery stat gives rate 0 rather than dividing by zero.
        val rate = (stat.opened.toFloat() / stat.delivered.coerceAtLeast(1))
        return if (rate >= 0.6f) " You usually open these." else " You usually skip these."
    }

    /**
     * "otp" is a plain substring test, so words containing it also match; the regex needs "code"
     * followed later by a standalone 4 to 8 digit number.
     */
    private fun containsOtp(blob: String): Boolean =
        "otp" in blob || "one time password" in blob || "one-time password" in blob
            || "verification code" in blob || Regex("""\bcode\b.*\b\d{4,8}\b""").containsMatchIn(blob)
}
