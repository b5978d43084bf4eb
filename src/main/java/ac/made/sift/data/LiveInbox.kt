package ac.made.sift.data

import ac.made.sift.classifier.Action
import ac.made.sift.classifier.Category
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * In-memory feed of captured notifications, newest first, capped at [MAX_ITEMS].
 */
object LiveInbox {
    private const val MAX_ITEMS = 200

    private val _items = MutableStateFlow<List<CapturedNotification>>(emptyList())
    val items: StateFlow<List<CapturedNotification>> = _items

    fun add(item: CapturedNotification) {
        // Newest goes first; any older entry with the same key is dropped first, so a repost moves
        // to the top instead of duplicating. With 200 items and a new key, the oldest falls off.
        _items.update { current -> (listOf(item) + current.filter { it.key != item.key }).take(MAX_ITEMS) }
    }

    /** Merge restored records into the feed, skipping keys already present. */
    fun seed(restored: List<CapturedNotification>) {
        // Items already live win over restored copies with the same key, so in-memory state like
        // seen survives a restore; the merge is then re-sorted by postTime, unlike add, which
        // trusts arrival order.
        _items.update { current ->
            val known = current.map { it.key }.toSet()
            (current + restored.filter { it.key !in known })
                .sortedByDescending { it.postTime }
                .take(MAX_ITEMS)
        }
    }

    fun markSeen(key: String) {
        // Only the in-memory item changes; an unknown key leaves the list as it was.
        _items.update { current -> current.map { if (it.key == key) it.copy(seen = true) else it } }
    }

    /** Change the category of an in-feed item, marking the reason as set by the user. */
    fun recategorize(key: String, category: Category, importance: Int) {
        reclassify(key, category, importance, reason = "Your priority for this app, set by you.")
    }

    /** Change both importance and category of a single notification in the feed. */
    fun reclassify(key: String, category: Category, importance: Int, reason: String) {
        // The action is always derived from the new importance, so the two cannot drift apart.
        _items.update { current ->
            current.map {
                if (it.key == key) {
                    it.copy(
                        category = category,
                        importance = importance,
                        action = Action.fromImportance(importance),
                        reason = reason,
                    )
                } else it
            }
        }
    }

    /** Remove an item from the feed. */
    fun remove(key: String) {
        _items.update { current -> current.filter { it.key != key } }
    }

    fun clear() {
        // update rather than assignment keeps every write on the same atomic path.
        _items.update { emptyList() }
    }
}
