// Stand-in for the kotlinx.dnq ORM layer (outside code): link delegates, their opposite ends and delete policies.
package kotlinx.dnq.link

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.RequiredPropertyUndefinedException
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.SearchingEntity
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.wrapAny
import kotlinx.dnq.util.registerLazily
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/** What happens to a link when its owner (onDelete) or its target (onTargetDelete) is deleted. */
enum class OnDeletePolicy { CASCADE, CLEAR, FAIL }

enum class XdLinkEnd(val required: Boolean, val multiple: Boolean) {
    ZERO_OR_ONE(false, false), ONE(true, false), ZERO_OR_MORE(false, true), ONE_OR_MORE(true, true)
}

abstract class XdLink<R : XdEntity, T : XdEntity>(
    private val targetTypeProvider: () -> XdEntityType<T>,
    private val dbPropertyName: String?,
    /** The name of the opposite end in the target, for links kept on both sides. */
    val oppositeDbName: String?,
    val end: XdLinkEnd,
    /** Whether the opposite end holds many owners; null for one-sided links. */
    val oppositeMultiple: Boolean?,
    val onDelete: OnDeletePolicy,
    val onTargetDelete: OnDeletePolicy
) {
    val targetType: XdEntityType<T> by lazy(targetTypeProvider)
    val targetTypeName: String get() = targetType.entityType
    val required get() = end.required

    fun dbName(propertyName: String) = dbPropertyName ?: propertyName

    private fun same(a: Entity?, b: Entity?) = a?.id == b?.id

    private fun linkOpposite(owner: Entity, name: String, target: Entity) {
        val opposite = oppositeDbName ?: return
        if (oppositeMultiple == true) {
            target.addLink(opposite, owner)
        } else {
            val previous = target.getLink(opposite)
            if (previous != null && !same(previous, owner)) previous.deleteLink(name, target)
            target.setLink(opposite, owner)
        }
    }

    private fun unlinkOpposite(owner: Entity, target: Entity) {
        val opposite = oppositeDbName ?: return
        target.deleteLink(opposite, owner)
    }

    fun setTarget(owner: Entity, name: String, value: Entity?) {
        val old = owner.getLink(name)
        if (same(old, value)) return
        if (old != null) {
            owner.deleteLink(name, old)
            unlinkOpposite(owner, old)
        }
        if (value != null) {
            owner.setLink(name, value)
            linkOpposite(owner, name, value)
        }
    }

    fun addTarget(owner: Entity, name: String, value: Entity) {
        if (owner.addLink(name, value)) linkOpposite(owner, name, value)
    }

    fun removeTarget(owner: Entity, name: String, value: Entity) {
        if (owner.deleteLink(name, value)) unlinkOpposite(owner, value)
    }

    fun clearTargets(owner: Entity, name: String) {
        owner.getLinks(name).toList().forEach { removeTarget(owner, name, it) }
    }
}

/** A link to at most one target; [V] is the target type, nullable unless the link is required. */
open class XdToOneLink<R : XdEntity, T : XdEntity, V : T?>(
    targetType: () -> XdEntityType<T>, dbPropertyName: String?, oppositeDbName: String?, end: XdLinkEnd,
    oppositeMultiple: Boolean?, onDelete: OnDeletePolicy, onTargetDelete: OnDeletePolicy
) : XdLink<R, T>(targetType, dbPropertyName, oppositeDbName, end, oppositeMultiple, onDelete, onTargetDelete), ReadWriteProperty<R, V> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): V {
        val entity = thisRef.entity
        val name = dbName(property.name)
        if (entity is SearchingEntity) {
            FilteringContext.record(entity, name, this, null)
            val next = entity.follow(name, targetTypeName)
            val node = kotlinx.dnq.XdModel[targetTypeName] ?: kotlinx.dnq.XdModel.registerNode(targetType)
            return (node.searchInstance(next) ?: targetType.wrap(next)) as V
        }
        registerLazily(thisRef, property.name, this)
        val target = entity.getLink(name)
        if (target == null && required) throw RequiredPropertyUndefinedException(thisRef, property)
        return target?.let { targetType.wrapAny(it) } as V
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: V) {
        registerLazily(thisRef, property.name, this)
        setTarget(thisRef.entity, dbName(property.name), value?.entity)
    }
}

/** A child's link to its parent. A child type with several parent links (a role of a user or of a group) has one of them. */
class XdParentLink<R : XdEntity, T : XdEntity>(targetType: () -> XdEntityType<T>, dbPropertyName: String?, oppositeDbName: String?,
                                               oppositeMultiple: Boolean) :
    XdToOneLink<R, T, T>(targetType, dbPropertyName, oppositeDbName, XdLinkEnd.ONE, oppositeMultiple, OnDeletePolicy.CLEAR, OnDeletePolicy.CASCADE)

/** A link to many targets, read as a mutable query. */
open class XdToManyLink<R : XdEntity, T : XdEntity>(
    targetType: () -> XdEntityType<T>, dbPropertyName: String?, oppositeDbName: String?, end: XdLinkEnd,
    oppositeMultiple: Boolean?, onDelete: OnDeletePolicy, onTargetDelete: OnDeletePolicy
) : XdLink<R, T>(targetType, dbPropertyName, oppositeDbName, end, oppositeMultiple, onDelete, onTargetDelete),
    ReadOnlyProperty<R, XdMutableQuery<T>> {

    override fun getValue(thisRef: R, property: KProperty<*>): XdMutableQuery<T> {
        if (thisRef.entity !is SearchingEntity) registerLazily(thisRef, property.name, this)
        return XdMutableQuery(thisRef, this, dbName(property.name))
    }
}

class XdManyToManyLink<R : XdEntity, T : XdEntity>(
    entityType: XdEntityType<T>, oppositeField: KProperty1<T, XdMutableQuery<R>>?, dbPropertyName: String?,
    dbOppositePropertyName: String?, onDelete: OnDeletePolicy, onTargetDelete: OnDeletePolicy, required: Boolean
) : XdToManyLink<R, T>({ entityType }, dbPropertyName, dbOppositePropertyName ?: oppositeField?.name,
    if (required) XdLinkEnd.ONE_OR_MORE else XdLinkEnd.ZERO_OR_MORE, true, onDelete, onTargetDelete)

class XdParentToManyChildrenLink<R : XdEntity, T : XdEntity>(
    entityType: XdEntityType<T>, oppositeField: KProperty1<T, R?>, dbPropertyName: String?, dbOppositePropertyName: String?,
    required: Boolean
) : XdToManyLink<R, T>({ entityType }, dbPropertyName, dbOppositePropertyName ?: oppositeField.name,
    if (required) XdLinkEnd.ONE_OR_MORE else XdLinkEnd.ZERO_OR_MORE, false, OnDeletePolicy.CASCADE, OnDeletePolicy.CLEAR) {
    constructor(entityType: XdEntityType<T>, oppositeField: KProperty1<T, R?>, dbPropertyName: String?, required: Boolean) :
        this(entityType, oppositeField, dbPropertyName, null, required)
}

class XdManyChildrenToParentLink<R : XdEntity, T : XdEntity>(
    entityType: XdEntityType<T>, oppositeField: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String?
) : XdToOneLink<R, T, T>({ entityType }, dbPropertyName, oppositeField.name, XdLinkEnd.ONE, true,
    OnDeletePolicy.CLEAR, OnDeletePolicy.CASCADE)
