/*
 * A plain value for one sample notification's app, label, title and body.
 */
package ac.made.sift.classifier

data class DemoSample(
    val packageName: String,
    val appLabel: String,
    val title: String,
    val text: String,
)
