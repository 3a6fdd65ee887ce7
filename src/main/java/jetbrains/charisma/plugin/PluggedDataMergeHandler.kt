package jetbrains.charisma.plugin

import kotlinx.dnq.XdEntity

/**
 * Merges plugged data from one entity to another.
 */
interface PluggedDataMergeHandler {
    /**
     * Copies plugged data from the source entity onto the target entity.
     */
    fun merge(from : XdEntity, to: XdEntity)
}
