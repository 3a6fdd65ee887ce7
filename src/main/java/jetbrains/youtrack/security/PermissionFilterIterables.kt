package jetbrains.youtrack.security

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.EntityIterableHandle
import jetbrains.exodus.entitystore.EntityIterableType
import jetbrains.exodus.entitystore.EntityIterator
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.ConstantEntityIterableHandle
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.EntityIterableDecoratorBase
import jetbrains.exodus.entitystore.iterate.EntityIterableHandleBase.EntityIterableHandleHash
import jetbrains.exodus.entitystore.iterate.NonDisposableEntityIterator

/**
 * The entities of [sourceIterable] that [accept] lets through. What it lets through depends on the
 * user, so it is never cached; its count is, under a handle named by the source and [key].
 */
abstract class EntityFilterIterable(txn: PersistentStoreTransaction, val sourceIterable: EntityIterable) :
        EntityIterableDecoratorBase(txn, sourceIterable as EntityIterableBase) {

    protected abstract fun accept(entity: Entity): Boolean

    /** What [accept] depends on besides the entity. */
    protected open val key: String get() = ""

    override fun canBeCached() = false

    override fun getIteratorImpl(txn: PersistentStoreTransaction): EntityIterator {
        val entities = source.iterator()
        return object : NonDisposableEntityIterator(this) {
            private var next: EntityId? = null

            override fun hasNextImpl(): Boolean {
                while (next == null && entities.hasNext()) {
                    val entity = entities.next()
                    if (entity != null && accept(entity)) next = entity.id
                }
                return next != null
            }

            override fun nextIdImpl(): EntityId? = if (hasNextImpl()) next.also { next = null } else null
        }
    }

    override fun getHandleImpl(): EntityIterableHandle =
            object : ConstantEntityIterableHandle(store, EntityIterableType.FILTER_LINKS) {
                override fun hashCode(hash: EntityIterableHandleHash) {
                    hash.apply(this@EntityFilterIterable.javaClass.simpleName)
                    hash.apply(source.handle)
                    hash.apply(key)
                }
            }

    /**
     * Visible to the user: no group or user restriction, or the user is listed, or is in a listed
     * group.
     */
    protected fun isPermitted(entity: Entity, user: Entity): Boolean {
        val groups = entity.getLinks("permittedGroup")
        val users = entity.getLinks("permittedUser")
        if (groups.isEmpty && users.isEmpty) return true
        if (users.any { it.id == user.id }) return true
        val userGroups = user.getLinks("groups").map { it.id }.toSet()
        return groups.any { it.getProperty("allUsersGroup") == true || it.id in userGroups }
    }
}

/**
 * Comments of the given type whose visibility lets the user see them; entities of other types pass.
 */
class FilterCommentsByPermittedGroupsIterable(
        private val user: TransientEntity,
        txn: PersistentStoreTransaction,
        queryEngine: YouTrackTransientQueryEngine,
        source: EntityIterable,
        private val commentTypeId: Int = queryEngine.issueCommentType
) : EntityFilterIterable(txn, source) {
    override val key get() = "${user.id} $commentTypeId"
    override fun accept(entity: Entity) = entity.id.typeId != commentTypeId || isPermitted(entity, user)
}

/**
 * Issues the user may read: all of those in projects with hidden read access ([readHidden]), their
 * own in projects where they may create ([create]), and the visible ones in readable projects
 * ([read]). A null set allows every project.
 */
class FilterPermissionsIterable(
        private val user: TransientEntity,
        txn: PersistentStoreTransaction,
        source: EntityIterable,
        queryEngine: YouTrackTransientQueryEngine,
        private val read: EntityIdSet?,
        private val readHidden: EntityIdSet?,
        private val create: EntityIdSet?
) : EntityFilterIterable(txn, source) {
    override val key get() = "${user.id} " + listOf(read, readHidden, create).map { it?.map(EntityId::toString)?.sorted() }
    override fun accept(entity: Entity): Boolean {
        val own = entity.getLink("reporter")?.id == user.id
        val project = entity.getLink("project")?.id ?: return own
        return readHidden.has { project } ||
                own && (create.has { project } || read.has { project }) ||
                read.has { project } && isPermitted(entity, user)
    }
}

/**
 * Issues that are neither drafts nor deleted.
 */
class ExcludeDraftsAndDeletedIterable(
        queryEngine: YouTrackTransientQueryEngine,
        txn: PersistentStoreTransaction,
        source: EntityIterable
) : EntityFilterIterable(txn, source) {
    override fun accept(entity: Entity) = entity.getLink("draftOwner") == null && entity.getProperty("deleted") != true
}
