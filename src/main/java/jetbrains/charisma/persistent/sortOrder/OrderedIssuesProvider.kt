/*
 * Supplies the issues of one issue folder and keeps a user-defined order for them as a
 * gzip-compressed list of entity ids in the folder's customOrder blob. Subclasses choose the base
 * query through getIssues. getIssuesWithCustomOrder passes its permission-checked result to
 * applyCustomOrder, which sorts by the saved ids in the database when the result unwraps to an
 * EntityIterableBase, and otherwise in memory. moveIssue and resetIssuePosition write a new
 * compressed stream into a byte buffer and only then replace customOrder, so an IOException leaves
 * the old order in place.
 */
package jetbrains.charisma.persistent.sortOrder

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import jetbrains.charisma.keyword.predefinedFieldUpdated
import jetbrains.charisma.parser.parseResultUtil
import jetbrains.charisma.parser.search.FieldSort
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.permissions
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.SortIterable
import jetbrains.exodus.query.StaticTypedEntityIterable
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.getEntityTypeId
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.order.EntityIdsSerializer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.transientEntityStore

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import mu.KLogging

abstract class OrderedIssuesProvider<T : XdIssueFolder>(val issueFolder: T,
                                                        val unresolvedOnly: Boolean) {

    abstract fun getIssues(context: ISearchContext, secure: Boolean, sort: Boolean): Iterable<Entity>
    abstract fun getQuery(): String

    /**
     * Filters run in a fixed order: the unresolved-only restriction, then the sort by updated,
     * then the permission filter for context.currentUser, so the permission step sees the already
     * narrowed query.
     */
    protected fun applyFiltering(issues: XdQuery<XdIssue>, sort: Boolean, context: ISearchContext, secure: Boolean): Iterable<Entity> {
        var result = issues
        if (unresolvedOnly) {
            result = result.query(XdIssue::resolved eq null)
        }
        if (sort) {
            result = parseResultUtil.sort(XdIssue, result, listOf(FieldSort(XdIssue, predefinedFieldUpdated, null)), context)
        }
        if (secure) {
            result = permissions.apply(context.currentUser, result)
        }
        return result.entityIterable
    }

    @JvmOverloads
    fun moveIssue(moved: XdIssue, leading: XdIssue?, currentUser: XdUser, link: DirectedLink? = null): ReorderIterator {
        val baos = ByteArrayOutputStream()
        val iterator: ReorderIterator
        try {
            // With a link, only the hierarchy roots of the currently ordered issues take part, so
            // the new order is built over those roots.
            val issues = if (link == null)
                getIssuesWithCustomOrder(contextFactory.createSearchContext(currentUser), null)
            else
                hierarchyRootsOrderProvider.getOrderedRootsIterable(getIssuesWithCustomOrder(contextFactory.createSearchContext(currentUser), null), issueFolder)
            val customOrder = issueFolder.customOrder
            // The previously saved ids feed the new ordering, and with no saved order an empty
            // list is used. The lambda opens a new decompressing stream on each call and rethrows
            // its IOException unchecked.
            val idsEntityIterable: Iterable<Entity> = customOrder?.let {
                SerializedIdsEntityIterable({
                    try {
                        GZIPInputStream(it)
                    } catch (e: IOException) {
                        throw RuntimeException(e)
                    }
                }, getEntityTypeId(XdIssue))
            } ?: emptyList()

            val gzipOutputStream = GZIPOutputStream(baos)
            iterator = WatchFolderOrderedIssuesIterable(issues, issueFolder, moved.entity, leading?.entity, idsEntityIterable).iterator()
            EntityIdsSerializer.serialize(iterator, gzipOutputStream)
            // Closing writes the gzip trailer into baos; without it the bytes stored in
            // customOrder below would be incomplete.
            gzipOutputStream.close()
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
        issueFolder.customOrder = ByteArrayInputStream(baos.toByteArray())
        return iterator
    }

    /**
     * Always permission-checked and unsorted, because the saved custom order decides the sequence.
     */
    fun getIssuesWithCustomOrder(context: ISearchContext, callback: OrderedEntitiesListener?): Iterable<Entity> =
            applyCustomOrder(getIssues(context, true), callback)

    fun getIssues(context: ISearchContext, sort: Boolean): Iterable<Entity> =
            getIssues(context, true, sort)

    fun resetIssuePosition(issue: Entity) {
        val entityId = issue.id.localId
        val baos = ByteArrayOutputStream()
        try {
            val gzipInputStream = GZIPInputStream(issueFolder.customOrder)
            val gzipOutputStream = GZIPOutputStream(baos)
            // The whole saved stream is rewritten by EntityIdsSerializer.resetOrder for this
            // issue's local id, and customOrder is replaced only after both streams closed without
            // error.
            EntityIdsSerializer.resetOrder(entityId, gzipInputStream, gzipOutputStream)
            gzipInputStream.close()
            gzipOutputStream.close()
        } catch (e: IOException) {
            throw RuntimeException(e)
        }

        issueFolder.customOrder = ByteArrayInputStream(baos.toByteArray())
    }

    fun applyCustomOrder(allIssues: Iterable<Entity>,
                         orderedIssuesListener: OrderedEntitiesListener?): Iterable<Entity> {
        // Removed folders and folders without a saved order get their issues back unchanged.
        if (issueFolder.isRemoved || issueFolder.customOrder == null) {
            return allIssues
        }
        val store = transientEntityStore
        val persistentStore = store.persistentStore as PersistentEntityStoreImpl
        val entityType = getEntityTypeId(XdIssue)
        try {
            // checks that the saved order is readable gzip data
            GZIPInputStream(issueFolder.customOrder).close()
        } catch (e1: IOException) {
            // Unreadable saved data is logged, and the unordered issues are returned instead of
            // failing the search.
            logger.warn("Error while reading saved order", e1)
            return allIssues
        }

        // The blob is read from the underlying persistent entity, and the id iterable reopens it
        // each time its lambda is invoked.
        val folder = (issueFolder.entity as TransientEntity).persistentEntity
        if (folder.getBlob("customOrder") == null) {
            return allIssues
        }

        val sortedIds = SerializedIdsEntityIterable({ GZIPInputStream(folder.getBlob("customOrder")) }, entityType)
         // When the issues cannot be unwrapped to an EntityIterableBase, a stable in-memory sort
         // by the saved ids is used instead of a database sort.
         val optimalIterable = getOptimalIterable(allIssues)
                ?: return InMemoryStableSortIterable(persistentStore, store, sortedIds, allIssues, entityType, orderedIssuesListener)

        // An empty source needs no sorting and is wrapped directly.
        if (optimalIterable.source === EntityIterableBase.EMPTY) {
            return store.threadSession!!.createPersistentEntityIterableWrapper(EntityIterableBase.EMPTY)
        }

        // SortIterable is given a sort result as its source. asSortResult is used when needed, and
        // if that result is not an EntityIterableBase, the unconverted iterable is kept.
        val maybeSort = if (optimalIterable.isSortResult) {
            optimalIterable
        } else {
            optimalIterable.asSortResult() as? EntityIterableBase ?: optimalIterable
        }

        val sorted = SortIterable(optimalIterable.transaction,
                sortedIds, maybeSort, entityType, true).asSortResult()


        // The listener and the saved ids are wrapped with the sorted result, which is exposed
        // through the current thread's session; that session must exist.
        return store.threadSession!!.createPersistentEntityIterableWrapper(SortIterableWithCallBack(sorted as EntityIterableBase, orderedIssuesListener, sortedIds))
    }

    companion object : KLogging() {
        /**
         * Returns the database iterable behind issues: the iterable itself, the instantiated
         * iterable of a static typed query, or for a tree-keeping query the source of that
         * instantiated iterable. Null means no database form was found.
         */
        fun getOptimalIterable(issues: Iterable<Entity>): EntityIterableBase? {
            return if (issues is EntityIterableBase) {
                issues
            }  else if (issues is StaticTypedEntityIterable) {
                val source = issues.instantiate()
                if (issues is TreeKeepingEntityIterable && source is EntityIterable) {
                    (source as EntityIterableBase).source
                } else if (source is EntityIterableBase) {
                    source
                }  else {
                    null
                }
            } else {null}
        }
    }
}
