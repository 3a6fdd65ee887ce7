/*
 * A contract for resetting the sort order kept for a folder entity.
 */
package jetbrains.charisma.smartui.filter

import jetbrains.exodus.entitystore.Entity

interface SortOrderReseter {
    fun resetSortOrder(folder: Entity)
}
