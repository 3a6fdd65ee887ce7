/*
 * A sort order that is accessible but not sortable. It reports zero sorted elements, does nothing
 * on move or reset, and rejects every update with a localized bad-request error.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import kotlinx.dnq.XdEntity

open class EntityInDatabaseDisabledOrder<T : Entity, X : XdEntity> : EntityInDatabaseOrder<T, X>() {
    override fun isAccessible() = true

    override val isSortable: Boolean
        get() = false

    override val sortedElementsCount: Int
        get() = 0

    override fun move(arg: String?) {}

    override fun resetOrder() {}

    override fun updateFrom(that: Entity) {
        throw LocalizedBadRequestException("EntitySortOrder.disabled_sort")
    }
}
