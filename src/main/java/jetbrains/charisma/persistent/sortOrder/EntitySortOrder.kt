/*
 * A base for singleton sort-order resources that are updated from an incoming entity. updateFrom
 * checks the input, then either resets the order or resolves the moved and leading elements into
 * the backing fields. In the second case it calls move with moveCommand. Subclasses supply move,
 * resetOrder and the element count, and may override findMoved and findLeading to map incoming
 * values onto their own elements.
 */
package jetbrains.charisma.persistent.sortOrder

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.util.SingletonEntity

abstract class EntitySortOrder<T : Entity> : SingletonEntity() {
    @JsonIgnore
    protected var _moved: T? = null

    @JsonIgnore
    protected var _leading: T? = null


    @Suppress("UNCHECKED_CAST")
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        if (that !is EntitySortOrder<*>) {
            throw LocalizedBadRequestException("EntitySortOrder.cant_update_from_entity_of_another_type")
        }
        // A provided count of zero or less clears the order, and any moved or leading values are
        // ignored.
        if (that.provides(EntitySortOrder<*>::sortedElementsCount) && that.sortedElementsCount <= 0) {
            resetOrder()
            return
        }

        val canProvideLeading = that.provides(EntitySortOrder<*>::leading)
        val canProvideMoved = that.provides(EntitySortOrder<*>::moved)

        // Moved and leading must be supplied together, so supplying only one of them is rejected.
        if (canProvideMoved xor canProvideLeading) {
            throw LocalizedBadRequestException("EntitySortOrder.you_should_provide_both_moved_and_leading_elements")
        }

        if (canProvideMoved) {
            _moved = findMoved((that.moved
                    ?: throw LocalizedBadRequestException("EntitySortOrder.moved_element_cant_be_null")) as T)
            _leading = findLeading(that.leading as T?)
            move(moveCommand)
        }
    }

    open protected fun findLeading(entity: T?): T? = entity

    open protected fun findMoved(entity: T): T = entity

    protected abstract fun move(arg: String?)

    protected abstract fun resetOrder()

    abstract val sortedElementsCount: Int

    open val moveCommand: String?
        get() = null

    open val leading: T?
        get() = _leading

    open val moved: T?
        get() = _moved

    open val isSortable: Boolean
        get() = true

    /**
     * Sets the moved element directly, without findMoved and without updateFrom's checks.
     */
    fun explicitSetMoved(xd: T?) {
        _moved = xd
    }

}
