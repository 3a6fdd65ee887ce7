package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIterableBase

/**
 * The query engine of the tracker: the issue and user sets it keeps ready, and the ids of the
 * types and links it uses most.
 */
interface YouTrackQueryEngine {
    val priority: Int

    fun registerStickyObjects(txn: PersistentStoreTransaction)

    fun getAllIssues(): EntityIterableBase

    fun getAllUsersInUserBundles(): EntityIterableBase

    fun _issueType(): Int

    fun _issueCommentType(): Int

    fun _articleCommentType(): Int

    fun _groupType(): Int

    fun _permittedGroupLinkId(): Int

    fun _issueAttachmentType(): Int

    fun _baseCommentType(): Int

    fun _attachmentsLinkId(): Int

    /**
     * Reads a raw stored property of the entity.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(entity: Entity, propertyName: String): T = entity.getProperty(propertyName) as T
}
