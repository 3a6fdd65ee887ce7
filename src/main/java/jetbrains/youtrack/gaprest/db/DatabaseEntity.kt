package jetbrains.youtrack.gaprest.db

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.pojo.sourceClazz
import jetbrains.youtrack.gaprest.db.util.find
import java.lang.reflect.Proxy
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.persistent.security.securityService
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.full.companionObjectInstance
import kotlin.reflect.full.memberProperties
import kotlinx.dnq.singleton.XdSingletonEntityType

/**
 * An entity of the store exposed as a REST entity. Its delegated properties read and write the stored entity
 * (through the properties of its [xdEntity] of the same name); a request body is an unbound instance whose
 * values sit in the value map until [jetbrains.youtrack.gaprest.db.util.find] or `save` binds it. An entity whose
 * [xdEntity] is of a singleton type (the settings) stands for that one stored entity unless it holds a request's values.
 */
abstract class DatabaseEntity : DelegateProvider<DatabaseEntity>() {
    private var storedEntity: TransientEntity? = null
        get() = field ?: singletonType.get(javaClass)?.takeIf { pojoValues.isEmpty() }?.let { it.get().entity as TransientEntity }?.also { field = it }

    /** The stored entity; of a request body, one whose properties read as the values it was sent (and no more). */
    @get:JsonIgnore
    val entity: TransientEntity
        get() = storedEntity ?: if (pojoValues.isEmpty()) throw notBound() else Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TransientEntity::class.java)) { proxy, method, args ->
            when (method.name) {
                "getProperty" -> getPojoValue(args[0] as String) as? Comparable<*>
                "equals" -> proxy === args[0]
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> "${sourceClazz().simpleName}(sent values)"
                else -> throw notBound()
            }
        } as TransientEntity

    private fun notBound() = IllegalStateException("${sourceClazz().simpleName} is not bound to a stored entity")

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

    override fun findStored(): jetbrains.gap.resource.Entity = find()

    // the security service rules the entity types it has a rule for; the others (the settings, enumerations, keys,
    // shortcut sets, ...) keep their own checks and those of the resources that serve them
    override fun isAccessible(): Boolean = allows(Operation.READ)

    override fun canUpdate(): Boolean = allows(Operation.UPDATE)

    private fun allows(operation: Operation): Boolean =
        !isBound || entity.type !in securityService.servicesByEntityType || isAccessible(xdEntity, operation)

    /** Removes the stored entity. */
    open fun delete() {
        xdEntity.delete()
    }

    override fun equals(other: Any?): Boolean =
        other is DatabaseEntity && (if (isBound && other.isBound) entity == other.entity else this === other)

    override fun hashCode(): Int = storedEntity?.hashCode() ?: System.identityHashCode(this)

    private companion object {
        val singletonType = object : ClassValue<XdSingletonEntityType<*>?>() {
            override fun computeValue(type: Class<*>): XdSingletonEntityType<*>? =
                (type.kotlin.memberProperties.firstOrNull { it.name == "xdEntity" }?.returnType?.classifier as? KClass<*>)
                    ?.companionObjectInstance as? XdSingletonEntityType<*>
        }
    }
}
