package jetbrains.charisma.plugin

import kotlinx.dnq.XdEntity

/**
 * Data of a recent item.
 */
data class RecentItemData<Type: XdEntity>(
        val item: Type,
        var date: Long?,
        var pinned: Boolean?,
        var modified: Boolean = false
)
