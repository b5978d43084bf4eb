/*
 * Holds a fixed list of sample notifications, each pairing a package name and app label with a
 * title and body. The list covers promotions, delivery updates, direct messages, one-time codes,
 * payment alerts, social engagement and work tasks.
 */
package ac.made.sift.classifier

object DemoData {
    /**
     * Each sample hits the keyword rules differently once lowercased. The one-time-code sample
     * contains "otp", the payment sample matches "payment", "upi" and "paid" from the finance
     * list, and the discount sample matches "use code" and "limited time" from the promo list.
     */
    val samples: List<DemoSample> = listOf(
        DemoSample("in.swiggy.android", "Swiggy", "Order picked up", "Your order from Meghana Foods is on the way. Arriving in 22 mins."),
        DemoSample("in.swiggy.android", "Swiggy", "Flat 60% OFF today", "Use code EAT60. Limited time offer, order now before it ends."),
        DemoSample("com.whatsapp", "WhatsApp", "Amma", "Call me when you're free beta"),
        DemoSample("com.csam.icici.bank.imobile", "iMobile Pay", "OTP", "123456 is your one time password for a txn of Rs 4,999. Do not share."),
        DemoSample("com.instagram.android", "Instagram", "studio_sketches liked your photo", ""),
        DemoSample("com.grofers.customerapp", "Blinkit", "Arriving in 8 minutes", "Your order is out for delivery."),
        DemoSample("com.phonepe.app", "PhonePe", "Payment successful", "You paid Rs 250 to Auto Driver. UPI ref 442109883."),
        DemoSample("com.application.zomato", "Zomato", "Craving something?", "50% off your next order. Don't miss this deal."),
        DemoSample("com.instagram.android", "Instagram", "mira", "mira sent you a message"),
        DemoSample("com.linkedin.android", "LinkedIn", "A recruiter viewed your profile", "See who's been looking at your profile this week."),
        DemoSample("com.google.android.gm", "Gmail", "Asana: Task assigned", "Design review is due tomorrow morning."),
        DemoSample("com.amazon.mShop.android.shopping", "Amazon", "Delivered", "Your package was handed to a resident. Rate your delivery."),
    )
}
