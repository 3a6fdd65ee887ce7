// Stand-in for the outside REST resource framework jetbrains.gap (resource components served through JAX-RS/Jersey).
package jetbrains.gap.resource.components

import javax.ws.rs.Consumes
import javax.ws.rs.DELETE
import javax.ws.rs.GET
import javax.ws.rs.NotAllowedException
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.pojo.adapt
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

/** Builds the sub-resource of an editable property. */
interface ResourceFactory<R, V> {
    fun getSubResourceForEntity(parent: R, property: KMutableProperty1<R, V>, meta: MetaData<R, V>): Any
}

/** Builds the sub-resource of a read-only property. */
interface ReadOnlyResourceFactory<R, V> {
    fun getSubResourceForEntity(parent: R, property: KProperty1<R, V>, filter: ((R, Any?) -> Boolean)?): Any?
}

private fun visible(e: Any?): Boolean = (e as? Entity)?.isAccessible() ?: true

/** GET of one entity. */
@JvmDefaultWithoutCompatibility
interface ReadEntityComponent<T : Any> {
    val baseType: KClass<out T>
    fun doGet(): T?

    /** Fails with 404 unless the entity may be seen. */
    fun assertCanAccess() {
        if (!visible(doGet())) throw NotFoundException()
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun get(): Any? {
        val e = doGet() ?: throw NotFoundException()
        assertCanAccess()
        return e
    }
}

@JvmDefaultWithoutCompatibility
interface EntityGetter<T : Any> : ReadEntityComponent<T>

/** POST of an entity: [doApply] gets the body as an entity of [baseType]. */
@JvmDefaultWithoutCompatibility
interface EditComponent<T : Any> {
    val baseType: KClass<out T>
    fun assertUpdateAccess() {}
    fun doApply(entity: T): T

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun post(entity: Entity?): Entity {
        assertUpdateAccess()
        @Suppress("UNCHECKED_CAST")
        return doApply(adapt(entity ?: throw javax.ws.rs.BadRequestException("Entity expected"), baseType.java) as T) as Entity
    }
}

/** Shared by the components that replace or remove a single entity. */
@JvmDefaultWithoutCompatibility
interface SettableEntityComponent<T : Any> : ReadEntityComponent<T> {
    /** Sets the entity from [value]; null removes it. */
    fun doSet(value: T?): T? {
        val current = doGet() ?: throw NotFoundException()
        if (value == null) throw NotAllowedException("DELETE")
        (value as Entity).postedTo = current as Entity
        current.updateFrom(value)
        return current
    }
}

@JvmDefaultWithoutCompatibility
interface EntityUpdater<T : Any> : SettableEntityComponent<T>, EditComponent<T> {
    override fun assertUpdateAccess() { (doGet() as? Entity)?.assertUpdateAccess() }
    override fun doApply(entity: T): T = doSet(entity) ?: entity
}

@JvmDefaultWithoutCompatibility
interface EntityRemover<T : Any> : SettableEntityComponent<T> {
    fun assertDeleteAccess() { (doGet() as? Entity)?.assertDeleteAccess() }
    /** Removes the entity; returns what is left in its place. */
    fun doDelete(): T? = doSet(null)

    @DELETE
    fun delete(): Response {
        assertDeleteAccess()
        doDelete()
        return Response.noContent().build()
    }
}

/** POST to a sequence creates an element. */
@JvmDefaultWithoutCompatibility
interface EntityCreator<T : Any> : EditComponent<T> {
    fun doCreate(entity: T): T = throw NotAllowedException("GET")
    override fun doApply(entity: T): T = doCreate(entity)
}

/** GET of a sequence ($skip/$top) and the locator of its elements by id. */
@JvmDefaultWithoutCompatibility
interface SequenceGetter<T> {
    fun getAll(): Sequence<T>

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun get(@QueryParam("query") query: String?, @QueryParam("\$skip") skip: Int?, @QueryParam("\$top") top: Int?): Any {
        assertAccess()
        var all = applySecurity(filterAll(query)).drop(skip ?: 0)
        val limit = top ?: getDefaultTopValue()
        if (limit >= 0) all = all.take(limit)
        return all.toList()
    }

    /** Elements matching the `query` parameter; all of them by default. */
    fun filterAll(query: String?): Sequence<T> = getAll()

    /** Keeps the elements the current user may see. */
    fun applySecurity(values: Sequence<T>): Sequence<T> = values.filter { visible(it) }

    fun assertAccess() {}

    /** Number of elements a GET returns without `$top`; negative means all. */
    fun getDefaultTopValue(): Int = -1

    /** An element is reached through its sequence: the sequence's [assertAccess] holds for it too. */
    @Path("{id}")
    fun getElementById(@PathParam("id") id: String): Any {
        assertAccess()
        return getAll().firstOrNull { (it as? Entity)?.id == id && visible(it) }?.let { getElementResource(it) } ?: throw elementNotFound(id)
    }

    fun getElementResource(element: T): Any = jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources(element as Any)

    fun elementNotFound(id: String): NotFoundException = NotFoundException("Entity with id $id not found")
}

/** PUT of a whole sequence. */
@JvmDefaultWithoutCompatibility
interface SequenceReplacer<T : Any> {
    val baseType: KClass<out T>
    fun assertReplaceAccess() {}
    fun doSet(newValue: List<T>): Sequence<T>

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun put(newValue: List<Entity>?): List<Entity> {
        assertReplaceAccess()
        @Suppress("UNCHECKED_CAST")
        return doSet((newValue ?: emptyList()).map { adapt(it, baseType.java) as T }).map { it as Entity }.toList()
    }
}

/** A root sequence of entities: GET, POST creates, elements by id. */
@JvmDefaultWithoutCompatibility
interface RootEntitySequenceResource<T : Any> : SequenceGetter<T>, EntityCreator<T> {
    fun doDelete(entity: T): Unit = throw NotAllowedException("GET")
    override fun getElementResource(element: T): Any =
        jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource(element, this)
}
