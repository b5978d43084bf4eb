/*
 * Groups lowercase phrase lists that flag promotional, transactional, financial, work, social and
 * direct-message wording, and tests whether any phrase occurs in a text. Matching is plain
 * case-sensitive substring search, so callers lowercase the text first, and one phrase may appear
 * in more than one list.
 */
package ac.made.sift.classifier

object Keywords {
    // Promotional / marketing language in any inbox or feed.
    val promo = listOf(
        "% off", "off!", "sale", "deal", "offer", "discount", "buy 1", "bogo",
        "flat ", "save ", "limited time", "limited-time", "hurry", "last chance",
        "coupon", "exclusive", "trending", "recommended", "back in stock",
        "lowest price", "mega", "festive", "flash sale", "free delivery",
        "use code", "shop now", "order now", "don't miss", "ending soon", "grab",
    )

    /**
     * Mixes one-time-code phrases with delivery and reminder wording. Short entries such as "due"
     * also appear in the work list, so one word can set both flags.
     */
    val urgentTransactional = listOf(
        "otp", "one time password", "one-time password", "verification code",
        "code is", "delivered", "arriving", "out for delivery", "picked up",
        "on the way", "reaching", "driver", "partner assigned", "has arrived",
        "is here", "due", "reminder",
    )

    val finance = listOf(
        "debited", "credited", "txn", "transaction", "upi", "payment",
        "balance", "a/c ", "account", "withdrawn", "spent", "received rs",
        "received ₹", "statement", "emi", "bill", "paid", "refund",
        "security alert", "login attempt",
    )

    val workActionable = listOf(
        "assigned", "assigned to you", "due", "deadline", "review",
        "action required", "approval", "approve", "needs your",
        "waiting on you", "waiting for you", "mentioned you",
        "replied to your", "meeting", "invited you", "rsvp", "respond",
    )

    val socialEngagement = listOf(
        "liked", "started following", "follows you", "commented", "reacted",
        "tagged you", "mentioned you", "suggested for you", "is live",
        "viewed your", "people you may know", "new post", "posted",
        "added to their story",
    )

    val directMessage = listOf(
        "messaged you", "sent you a message", "new message", "replied", "sent you",
    )

    /**
     * Returns true on the first needle found as a substring, so "sale" matches inside "wholesale".
     * An empty needle list gives false.
     */
    fun anyIn(haystack: String, needles: List<String>) = needles.any { it in haystack }
}
