/*
 * Lists the three font choices, each with a display label.
 */
package ac.made.sift.ui.theme

enum class AppFont(val label: String) { EDITORIAL("Editorial"), CLEAN("Clean"), MONO("Mono") }
