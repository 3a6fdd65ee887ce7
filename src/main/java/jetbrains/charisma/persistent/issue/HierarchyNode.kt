/*
 * Arranges the issues of a search result into a parent/child tree, or into a flat list, with
 * paging applied to top-level entries. buildHierarchy gets the issues from the provider and either
 * flattens them or calls buildLinearTree. buildLinearTree gives each issue a weight, walks each
 * issue up its parent chain through processIssue and getParent, and collects root nodes plus a
 * localId-to-node map. Children lists grow as later issues attach to nodes already in that map. So
 * children are sorted by their stored linked-issues order, and roots by weight, only after the
 * whole tree is built.
 */
package jetbrains.charisma.persistent.issue

import java.util.zip.GZIPInputStream

import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.queries.getAsIdSequence
import jetbrains.charisma.persistent.queries.toTransientEntity
import jetbrains.charisma.persistent.sortOrder.OrderedIssuesProvider
import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.core.dataStructures.hash.LongHashSet
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.order.OrderedLongIterable
import jetbrains.youtrack.persistent.XdLinkedIssuesOrder

import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.toXd

class HierarchyNode(
    val member: EntityId,
    memberId: Long,
    indices: LongHashMap<Int>? = null
) : Comparable<HierarchyNode> {

    val matches: Boolean
    var weight: Int
    var children: ArrayList<HierarchyNode>? = null

    /**
     * Example: if indices maps memberId to 3, then matches is true and weight is 3. If indices is
     * given but lacks memberId, then matches is false and weight is MAX_VALUE. If there are no
     * indices, as in flattened trees, then matches is true and weight is MAX_VALUE.
     */
    init {
        val sort = indices?.get(memberId)
        if (sort != null) {
            matches = true
            weight = sort
        } else {
            matches = indices == null
            weight = Int.MAX_VALUE
        }
    }

    private fun addChild(node: HierarchyNode) {
        // The list is created on the first child, so a null children list marks a leaf.
        children?.add(node) ?: run { children = arrayListOf(node) }
    }

    private fun sortChildren(session: TransientStoreSession, issueFolder: XdIssueFolder, listener: OrderedEntitiesListener? = null) {
        children?.apply {
            val indices = LongHashMap<Int>()
            val id = member
            val subtask = issueLinkTypeAux.subtask!!
            // When this parent has no stored order in this folder, the children keep their
            // insertion order.
            val order = XdLinkedIssuesOrder.findBy(toTransientEntity(id, session).toXd(), issueFolder, subtask).firstOrNull() ?: return
            var w = 1
            // Stored positions get weights from 1. Children absent from the order get MAX_VALUE
            // and, since sortBy is stable, stay last in insertion order. Only the children found
            // in the order are reported to the listener.
            order.sortOrder.forEach { indices[it.toLong()] = w++ }
            sortBy {
                val localId = it.member.localId
                val index = indices[localId]
                if (index != null) {
                    listener?.onChildEntityOrdered(it.member)
                    index
                } else Int.MAX_VALUE
            }
        }
    }

    /**
     * Only weight is compared, so all nodes with MAX_VALUE compare as equal.
     */
    override fun compareTo(other: HierarchyNode): Int {
        return weight.compareTo(other.weight)
    }

    companion object {

        /**
         * Index used for flattened results, which offer no lookup by id.
         */
        val emptyIndex = LongHashMap<HierarchyNode>()

        fun buildHierarchy(
            wrapper: OrderedIssuesProvider<*>, context: ISearchContext, flatten: Boolean = false, topRoot: Int?, skipRoot: Int
        ): HierarchyResult {

            val iterable = wrapper.getIssues(context, true)
            // IssueFolderWithSubQuery results are used as returned, while the others get the
            // custom order applied. The iterable as first obtained is what goes into the result.
            val issues = iterable.let { it ->
                if (wrapper is IssueFolderWithSubQuery) it
                else wrapper.applyCustomOrder(it, context.orderedEntitiesListener)
            }

            return if (flatten) {
                HierarchyResult(emptyIndex, buildFlattenedTree(issues, topRoot, skipRoot), iterable)
            } else {
                // The folder's custom root order is stored gzip-compressed. It is decoded to root
                // localIds, or is empty when absent.
                val rootIssuesOrder = wrapper.issueFolder.customOrder.let {
                    if (it != null) {
                        OrderedLongIterable(GZIPInputStream(it)).toList()
                    } else emptyList()
                }
                val (hierarchy, map) = buildLinearTree(issues, topRoot, skipRoot, rootIssuesOrder)

                val session = DnqUtils.getCurrentTransientSession()
                // This runs only after buildLinearTree has finished, because children lists are
                // complete only then.
                map.values.forEach {
                    it.sortChildren(session, wrapper.issueFolder, context.orderedEntitiesListener)
                }
                hierarchy.apply { sort() }.let {
                    HierarchyResult(map, it, iterable)
                }
            }
        }

        fun buildFlattenedTree(
            issues: Iterable<Entity>, topRoot: Int?, skipRoot: Int
        ): List<HierarchyNode> = getAsIdSequence(issues)
            .drop(skipRoot).let {
                // Skipping happens before taking. For example, skipRoot 10 with topRoot 5 yields
                // items 11 to 15.
                topRoot?.let { top -> it.take(top) } ?: it
            }
            .map { HierarchyNode(it, it.localId) }.toList()

        fun buildLinearTree(
            issues: Iterable<Entity>, topRoot: Int?, skipRoot: Int, rootIssuesOrder: List<Long>
        ): Pair<ArrayList<HierarchyNode>, LongHashMap<HierarchyNode>> {
            val session = DnqUtils.getCurrentTransientSession()

            // Roots with a custom order get the first weights; all other issues get the following weights in iteration order.
            val ids = getAsIdSequence(issues).toList()
            val indices = LongHashMap<Int>(ids.size)

            var weight = 1
            rootIssuesOrder.forEach { indices[it] = weight++ }
            // computeIfAbsent keeps the custom weights. Example: with rootIssuesOrder [7, 3] and
            // ids 3, 5, 7, 9, the weights are 7→1, 3→2, 5→3 and 9→4.
            ids.forEach { id -> indices.computeIfAbsent(id.localId) { weight++ } }

            val parentsMap = parentIssueCache.let { cache ->
                cache.extractParentIds(issues, ids, indices)
            }
            val skippedIssues = HashSet<Long>()

            val hierarchy = ArrayList<HierarchyNode>()
            val map = LongHashMap<HierarchyNode>(ids.size)

            for (issue in issues) {
                val id = issue.id.localId
                // Issues already placed as ancestors of earlier issues are not processed again.
                if (!map.containsKey(id)) {
                    val (rootIssue, buildNodes) = processIssue(session, issue, indices, map, parentsMap)
                    // A null root means the chain joined an existing node or looped. Its nodes are
                    // still mapped so that later issues can attach to them.
                    if (rootIssue == null) {
                        map.putAll(buildNodes.associateBy { it.member.localId })
                        continue
                    }
                    // The first skipRoot distinct roots are skipped and their nodes left unmapped.
                    // A later descendant rebuilds the chain up to the same root id, which is then
                    // found in skippedIssues and dropped.
                    if (skippedIssues.size < skipRoot) {
                        skippedIssues.add(rootIssue.member.localId)
                        continue
                    }
                    // Once topRoot roots are collected, any further new roots and their nodes are
                    // discarded.
                    if (topRoot != null && hierarchy.size >= topRoot) continue
                    if (!skippedIssues.contains(rootIssue.member.localId)) {
                        hierarchy.add(rootIssue)
                        map.putAll(buildNodes.associateBy { it.member.localId })
                    }
                }
            }
            return hierarchy to map
        }

        // Walks up the parent chain of the issue; returns the top-level node, or null if the chain joins an existing node or loops.
        private fun processIssue(
            session: TransientStoreSession, item: Entity, indices: LongHashMap<Int>, existingNodes: Map<Long, HierarchyNode>, parents: LongHashMap<Any?>?
        ): Pair<HierarchyNode?, List<HierarchyNode>> {
            var parent = item
            // Holds the node built in the previous step, which becomes the child of the next node.
            @Suppress("NAME_SHADOWING") var item: HierarchyNode? = null
            val buildNodes = arrayListOf<HierarchyNode>()
            var processedIssues: LongHashSet? = null
            while (true) {
                val grandParent = getParent(parent, session, indices, parents)
                val id = parent.id
                val intId = id.localId
                if (grandParent == null) {
                    val rootIssue = HierarchyNode(id, intId, indices)
                    item?.let { rootIssue.addChild(it) }
                    buildNodes.add(rootIssue)
                    return rootIssue to buildNodes
                } else {
                    val intParentId = grandParent.id.localId
                    val nextItem = HierarchyNode(id, intId, indices)
                    item?.let { nextItem.addChild(it) }
                    buildNodes.add(nextItem)
                    item = nextItem
                    // If the parent is already mapped, the built chain is hung under it and the
                    // walk stops.
                    val cachedParentItem = existingNodes.get(intParentId)
                    if (cachedParentItem != null) {
                        cachedParentItem.addChild(nextItem)
                        return null to buildNodes
                    } else {
                        val processed = processedIssues ?: LongHashSet().also { processedIssues = it }
                        // Records each parent id visited, so a repeated id means the chain loops
                        // and the walk ends without a root.
                        if (!processed.add(intParentId)) {
                            return null to buildNodes
                        }
                        parent = grandParent
                    }
                }
            }
        }

        private fun getParent(
            entity: Entity, session: TransientStoreSession, indices: LongHashMap<Int>, parents: LongHashMap<Any?>?
        ): Entity? {
            return if (parents != null) {
                val entityId = parents.get(entity.id.localId)
                // With the cache, only an EntityId value counts as a parent, and any other value
                // means none.
                if (entityId is EntityId) {
                    toTransientEntity(entityId, session)
                } else null
            } else {
                // Without the cache, a parent counts only if it has a weight, that is, only if it
                // is among the results. Issues whose parent lies outside the results become roots.
                entity.getLink("parent")?.takeIf { indices[it.id.localId] != null }
            }
        }
    }

}
