/*
 * Gives an app package its default category by first looking up the exact name in a fixed table,
 * then falling back on name-based rules. The table is built once and never changes, so the same
 * package name always yields the same category.
 */
package ac.made.sift.classifier

/**
 * Best-effort default [Category] for well-known packages. Anything not listed
 * falls back to [Category.SYSTEM] for the Android platform itself and
 * [Category.OTHER] for everything else.
 */
internal object PackageCategories {

    /**
     * The table lookup runs before the fallback rules. For example, "com.google.android.youtube"
     * comes back as SOCIAL from the table, while an unlisted "com.android.chrome" falls through to
     * SYSTEM.
     */
    fun base(packageName: String): Category = map[packageName]
        ?: when {
            // The bare platform package needs its own check because it does not start with the
            // "com.android." prefix.
            packageName == "android" -> Category.SYSTEM
            // The trailing dot in the prefix matters. Without it, a name like "com.androidfoo"
            // would also match; with it, that name falls through to OTHER.
            packageName.startsWith("com.android.") -> Category.SYSTEM
            else -> Category.OTHER
        }

    /**
     * Keys must match exactly, including case, so "com.slack" would not hit the "com.Slack" entry.
     * Adding a "com.android." package here overrides its SYSTEM fallback.
     */
    internal val map: Map<String, Category> = mapOf(
        // Messaging.
        "com.whatsapp" to Category.MESSAGES,
        "com.whatsapp.w4b" to Category.MESSAGES,
        "org.telegram.messenger" to Category.MESSAGES,
        "com.google.android.apps.messaging" to Category.MESSAGES,
        "com.facebook.orca" to Category.MESSAGES,
        "com.signal" to Category.MESSAGES,
        "org.thoughtcrime.securesms" to Category.MESSAGES,

        // Deliveries / commerce.
        "in.swiggy.android" to Category.DELIVERIES,
        "com.application.zomato" to Category.DELIVERIES,
        "com.grofers.customerapp" to Category.DELIVERIES,
        "com.zeptoconsumerapp" to Category.DELIVERIES,
        "com.amazon.mShop.android.shopping" to Category.DELIVERIES,
        "com.flipkart.android" to Category.DELIVERIES,
        "com.ubercab" to Category.DELIVERIES,
        "com.olacabs.customer" to Category.DELIVERIES,
        "com.dunzo.user" to Category.DELIVERIES,

        // Finance.
        "com.phonepe.app" to Category.FINANCE,
        "net.one97.paytm" to Category.FINANCE,
        "com.google.android.apps.nbu.paisa.user" to Category.FINANCE,
        "com.csam.icici.bank.imobile" to Category.FINANCE,
        "com.sbi.lotusintouch" to Category.FINANCE,
        "com.snapwork.hdfc" to Category.FINANCE,
        "com.axis.mobile" to Category.FINANCE,

        // Work.
        "com.google.android.gm" to Category.WORK,
        "com.microsoft.teams" to Category.WORK,
        "com.Slack" to Category.WORK,
        "com.microsoft.office.outlook" to Category.WORK,
        "us.zoom.videomeetings" to Category.WORK,
        "com.linkedin.android" to Category.WORK,

        // Social.
        "com.instagram.android" to Category.SOCIAL,
        "com.facebook.katana" to Category.SOCIAL,
        "com.snapchat.android" to Category.SOCIAL,
        "com.twitter.android" to Category.SOCIAL,
        "com.zhiliaoapp.musically" to Category.SOCIAL,
        "com.reddit.frontpage" to Category.SOCIAL,
        "com.google.android.youtube" to Category.SOCIAL,
    )
}
