package jetbrains.youtrack.gaprest.db.resource

import jetbrains.gap.resource.components.RootEntitySequenceResource
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.GapStoreProvider
import jetbrains.youtrack.gaprest.db.mapping.ModelTypeMapping
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.gaprest.db.util.create
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asSequence
import javax.ws.rs.ForbiddenException
import kotlin.reflect.KClass

/**
 * A root resource serving the entities of an entity type: GET lists those the [filter] lets through (all of them by
 * default), POST creates one from the body, elements by id are found in the store, DELETE removes them.
 */
@JvmDefaultWithoutCompatibility
open class XodusRootEntitySequenceResource(
    val storeProvider: GapStoreProvider,
    val mapping: TypeMapping,
    val filter: ((DatabaseEntity) -> Boolean)? = null
) : RootEntitySequenceResource<DatabaseEntity> {

    constructor(storeProvider: GapStoreProvider, entityType: XdEntityType<*>, filter: ((DatabaseEntity) -> Boolean)? = null) :
        this(storeProvider, ModelTypeMapping(entityType), filter)

    override val baseType: KClass<out DatabaseEntity> get() = mapping.baseType.kotlin

    override fun getAll(): Sequence<DatabaseEntity> =
        mapping.baseEntityType.all().asSequence().map { mapping.wrap(it.entity) }.let { all -> filter?.let { all.filter(it) } ?: all }

    @JvmName("applySecurityTo")
    fun Sequence<DatabaseEntity>.applySecurity(): Sequence<DatabaseEntity> = applySecurity(this)

    /** Fails with 403 unless [allowed]. */
    fun assertAccess(allowed: Boolean) {
        if (!allowed) throw ForbiddenException()
    }

    override fun getElementById(id: String): Any {
        assertAccess()
        val element = try {
            val session = storeProvider.getCurrentStore().threadSession ?: throw elementNotFound(id)
            val entity = session.getEntity(session.toEntityId(id))
            if (mapping.baseEntityType.entityType !in typeNames(entity.type)) throw elementNotFound(id)
            mapping.wrap(entity)
        } catch (e: javax.ws.rs.NotFoundException) {
            throw e
        } catch (e: Exception) {
            throw elementNotFound(id)
        }
        // the filter narrows the listing; an element by id follows its own read rule, as the project's own lookups by id do
        if (!element.isAccessible()) throw elementNotFound(id)
        return getElementResource(element)
    }

    /** An element: GET, POST updates it, DELETE removes it, and its properties as sub-resources. */
    override fun getElementResource(element: DatabaseEntity): Any =
        object : RootSequenceElementResource<DatabaseEntity>(element, this), DelegateBasedSubResourceGetter<DatabaseEntity> {}

    // who may not list the sequence may not add to it either
    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        assertAccess()
        return entity.create()
    }

    override fun doDelete(entity: DatabaseEntity) {
        entity.assertDeleteAccess()
        entity.delete()
    }

    private fun typeNames(entityType: String): List<String> {
        val node = kotlinx.dnq.XdModel[entityType] ?: return listOf(entityType)
        return generateSequence(node) { it.parentNode }.map { it.entityType.entityType }.toList()
    }
}
