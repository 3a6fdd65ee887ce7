package jetbrains.youtrack.gaprest.db

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlin.reflect.KProperty

/**
 * An entity of the store exposed as a REST entity. Its delegated properties read and write the stored entity
 * (through the properties of its [xdEntity] of the same name); a request body is an unbound instance whose
 * values sit in the value map until [jetbrains.youtrack.gaprest.db.util.find] or `save` binds it.
 */
abstract class DatabaseEntity : DelegateProvider<DatabaseEntity>() {
    private var storedEntity: TransientEntity? = null

    /** The stored entity. */
    @get:JsonIgnore
    val entity: TransientEntity
        get() = storedEntity ?: throw IllegalStateException("${javaClass.simpleName} is not bound to a stored entity")

    /** True when this object stands for a stored entity rather than a request body. */
    @get:JsonIgnore
    val isBound: Boolean get() = storedEntity != null

    fun _setEntity(entity: TransientEntity) {
        storedEntity = entity
    }

    @get:JsonIgnore
    open val xdEntity: XdEntity get() = entity.toXd()

    override val id: String
        get() = storedEntity?.toIdString() ?: (getPojoValue("id") as? String ?: "")

    override fun getPropertyValue(name: String, property: KProperty<*>): Any? =
        if (storedEntity == null) super.getPropertyValue(name, property) else EntityValues.read(this, name, property.returnType)

    override fun setPropertyValue(name: String, property: KProperty<*>, value: Any?) =
        if (storedEntity == null) super.setPropertyValue(name, property, value) else EntityValues.write(this, name, property.returnType, value)

    override fun delegateTarget(): Any = xdEntity

    override fun isAccessible(): Boolean = !isBound || isAccessible(xdEntity, Operation.READ)

    override fun canUpdate(): Boolean = !isBound || isAccessible(xdEntity, Operation.UPDATE)

    /** Removes the stored entity. */
    open fun delete() {
        xdEntity.delete()
    }

    override fun equals(other: Any?): Boolean =
        other is DatabaseEntity && (if (isBound && other.isBound) entity == other.entity else this === other)

    override fun hashCode(): Int = storedEntity?.hashCode() ?: System.identityHashCode(this)
}
