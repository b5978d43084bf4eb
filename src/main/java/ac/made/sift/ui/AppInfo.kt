package ac.made.sift.ui

/**
 * Private to this file; equality compares both packageName and label.
 */
private data class AppInfo(val packageName: String, val label: String)
