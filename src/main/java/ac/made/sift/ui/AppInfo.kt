package ac.made.sift.ui

/**
 * Shared by the Apps tab and its row and setter classes; equality compares both packageName and label.
 */
data class AppInfo(val packageName: String, val label: String)
