// Stand-in for the outside REST resource framework jetbrains.gap (entity base, security hooks, update helpers).
package jetbrains.gap.resource

import javax.ws.rs.ForbiddenException
import javax.ws.rs.core.UriInfo
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.EditableDelegate
import jetbrains.gap.resource.metadata.ReadOnly

/** A REST entity: its public properties are its JSON fields; values sent by a client are kept in [pojoValues]. */
abstract class Entity {
    abstract val id: String

    @get:com.fasterxml.jackson.annotation.JsonIgnore
    internal val pojoValues = HashMap<String, Any?>()

    /** Stores a value read from a request body; from then on [provides] is true for it. */
    fun putPojoValue(name: String, value: Any?) { pojoValues[name] = value }
    fun hasPojoValue(name: String): Boolean = pojoValues.containsKey(name)
    fun getPojoValue(name: String): Any? = pojoValues[name]

    fun provides(property: KProperty<*>): Boolean = pojoValues.containsKey(property.name)

    /** Plain stored value of a delegated property; the store layer overrides these to read and write its entity. */
    open fun getPropertyValue(name: String, property: KProperty<*>): Any? = pojoValues[name]
    open fun setPropertyValue(name: String, property: KProperty<*>, value: Any?) { pojoValues[name] = value }
    /** The stored entity that this request body names; the store layer finds it by its id, other entities are themselves. */
    open fun findStored(): Entity = this

    /** Receiver of property references given to `delegate { X::prop }` when it is not this entity. */
    open fun delegateTarget(): Any = this

    open fun isAccessible(): Boolean = true
    /** Read check that code calls directly; by default the framework's own [isAccessible]. */
    open fun canAccess(): Boolean = isAccessible()
    open fun canUpdate(): Boolean = true
    open fun canDelete(): Boolean = canUpdate()
    open fun canUpdateProperty(property: KProperty1<*, *>): Boolean = true

    open fun assertAccess() { if (!canAccess()) throw ForbiddenException() }
    open fun assertUpdateAccess() { if (!canUpdate()) throw ForbiddenException() }
    open fun assertDeleteAccess() { if (!canDelete()) throw ForbiddenException() }

    /** The entity that this request body is posted to, when it updates one. */
    @get:com.fasterxml.jackson.annotation.JsonIgnore
    var postedTo: Entity? = null
        internal set

    /** Copies every provided, editable property of [that]; editable sub-entities are updated in place. */
    open fun updateFrom(that: Entity): Unit = updateProvided(that)

    /** What [updateFrom] does unless a class has its own. */
    fun updateProvided(that: Entity): Unit = try {
        for (p in this::class.memberProperties) {
            if (!that.pojoValues.containsKey(p.name) || !canUpdateProperty(p)) continue
            val delegate = delegateOf(this, p)
            if (delegate is EditableDelegate<*, *>) {
                // a sub-entity not made yet (as in a new entity) has nothing to update
                val mine = runCatching { (p as KProperty1<Any, Any?>).get(this) }.getOrNull() as? Entity
                val theirs = that.pojoValues[p.name] as? Entity
                if (mine != null && theirs != null) mine.updateFrom(theirs)
            } else if (p is KMutableProperty1<*, *> && delegate !is ReadOnly) {
                (p as KMutableProperty1<Any, Any?>).set(this, that.pojoValues[p.name])
            } else if (delegate is Delegate<*, *> && delegate !is ReadOnly) {
                // a read-only property whose delegate writes
                (delegate as Delegate<Any, Any?>).setValue(this, p, that.pojoValues[p.name])
            }
        }
    } catch (e: java.lang.reflect.InvocationTargetException) {
        throw e.targetException // what a setter refuses is refused as it is
    }

    override fun toString(): String = "${javaClass.simpleName}(${runCatching { id }.getOrNull()})"
}

/** The delegate object behind a `by` property, or null for a plain property. */
fun delegateOf(entity: Any, property: KProperty1<*, *>): Any? = try {
    property.isAccessible = true
    (property as KProperty1<Any, Any?>).getDelegate(entity)
} catch (e: Exception) { null }

/** Marks a class as a JAX-RS root resource serving entities of type [T]. */
interface Resource<T>

/** Marks entity classes serialized as secondary (embedded) objects. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class SecondarySerializer

/** An entity with its own update rule. */
interface Secured {
    fun canUpdate(): Boolean
    fun isUpdatable(): Boolean = canUpdate()
}

/** Security context of the current request; the code sets and reads it through [GlobalSecurityContextProvider]. */
interface SecurityContext {
    companion object {
        @Volatile private var provider: GlobalSecurityContextProvider? = null
        fun setProvider(p: GlobalSecurityContextProvider) { provider = p }
        var current: SecurityContext
            get() = provider?.get() ?: DummySecurityContext
            set(value) { provider?.set(value) }
    }
}

interface GlobalSecurityContextProvider {
    fun get(): SecurityContext
    fun set(context: SecurityContext)
}

object DummySecurityContext : SecurityContext

/** An entity whose sub-properties are read within its own security context. */
interface SecurityContextProviderEntity {
    fun provideContext(): SecurityContext
}

/** Filter of root sequences: an element is listed only when the code's own check lets it be seen. */
val defaultSecurityFilter: (Entity) -> Boolean = { it.isAccessible() }

/** Filter of child values: an entity value is shown only when it is accessible. */
fun <R, V> childSecurityFilter(): (R, V) -> Boolean = { _, v -> (v as? Entity)?.isAccessible() ?: true }

/** Copies [property] from [that] when it provides it, through [transform] when given. */
fun <T : Entity, V> T.apply(that: Entity, property: KMutableProperty1<T, V>, transform: ((T) -> V)? = null) {
    if (!that.provides(property)) return
    @Suppress("UNCHECKED_CAST") val source = that as T
    property.set(this, if (transform != null) transform(source) else property.get(source))
}

/** Copies [property] from [that] to [target] when [that] provides it. */
fun <T : Entity, V> apply(target: T, that: Entity, property: KMutableProperty1<T, V>) = target.apply(that, property)

/** Replaces the collection [property] with the one [that] provides; [transform] maps [that] to the new elements. */
fun <T : Entity, C : Collection<*>?> T.applyCollection(that: Entity, property: KMutableProperty1<T, C>, transform: ((T) -> Any?)? = null) {
    if (!that.provides(property)) return
    @Suppress("UNCHECKED_CAST") val source = that as T
    val result = transform?.invoke(source)
    val value = if (result == null || result === source) property.get(source) else result
    // each posted entity is the stored one it names (an unknown one answers 404), before anything changes
    val found = (value as? Collection<*>)?.map { (it as? Entity)?.findStored() ?: it }
    val current = property.get(this)
    @Suppress("UNCHECKED_CAST")
    if (current is MutableCollection<*> && current !== value) {
        // the dropped elements are removed and the new ones added: a kept one stays as it is
        (current as MutableCollection<Any?>).filter { it !in found.orEmpty() }.forEach { current.remove(it) }
        found?.filter { it !in current }?.forEach { current.add(it) }
        try { property.set(this, current) } catch (e: UnsupportedOperationException) { }
    } else {
        property.set(this, found?.toMutableList() as C)
    }
}

/** Updates the editable sub-entity [property] in place from the one [that] provides. */
fun <T : Entity, V : Entity?> T.update(that: Entity, property: KProperty1<T, V>) {
    if (!that.provides(property)) return
    @Suppress("UNCHECKED_CAST")
    val theirs = property.get(that as T) ?: return
    property.get(this)?.updateFrom(theirs)
}

/** First value of query parameter [name]. */
operator fun UriInfo.get(name: String): String? = queryParameters.getFirst(name)
