/*
 * Groups the issues linked to one issue by link type and direction, keeping only targets the
 * logged-in user may see and capping how many are listed per group. Reading linkedIssues calls
 * load, which runs once per instance, with size below zero meaning it has not run. load walks the
 * link items from iterable, builds a DirectedLink key for each item and files the target under
 * that key. The first containment check forces the lazy accessibleIssues set. Nothing here is
 * synchronized: the lazy set uses LazyThreadSafetyMode.NONE and load mutates fields directly.
 */
package jetbrains.charisma.persistent.link

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import jetbrains.charisma.persistent.getLinkAssociationsCache
import jetbrains.charisma.persistent.getPermissions
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.getLoggedInUser
import jetbrains.youtrack.gaprest.getTransientEntityStore
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.session
import java.util.HashMap
import java.util.LinkedList

/**
 * maxShow caps the number of Link entries kept in each group after load, not the number of items
 * read.
 */
open class IssuesView(val issue: XdIssue, private val maxShow: Int = DEFAULT_MAX_SHOW) {

    companion object {
        const val DEFAULT_MAX_SHOW = 20

        fun get(issue: XdIssue) = IssuesView(issue)
    }

    data class LinkInfo(val sourceToTarget: String, val targetToSource: String, val directed: Boolean) {
        /**
         * The one-name constructor makes an undirected pair that shows the same name in both
         * directions; the two-name constructor always marks the pair directed.
         */
        constructor(sourceToTarget: String) : this(sourceToTarget, sourceToTarget, false)
        constructor(sourceToTarget: String, targetToSource: String) : this(sourceToTarget, targetToSource, true)
    }

    private val linkedIssuesMap = HashMap<DirectedLink, LinkedIssuesInfo>()
    /**
     * Set by load to the number of items iterated, which includes inaccessible and duplicate
     * targets.
     */
    private var size = -1
    /**
     * Set by load to the number of distinct accessible target ids across all groups.
     */
    private var permittedIssuesSize = -1
    private var hasLinks = false

    /**
     * Holds the ids of every issue linked through any association in issueLinks. It applies the
     * permission filter, which keeps drafts and deleted issues, and then
     * INMEMORY_DRAFT_AND_DELETED_FILTER. add returns the set to keep, so result is reassigned on
     * each call.
     */
    private val accessibleIssues: EntityIdSet by lazy(LazyThreadSafetyMode.NONE) {
        val session = getTransientEntityStore().session
        val allLinkedIssues = session.createPersistentEntityIterableWrapper(
                AssociationSemantics.getToMany(issue.entity, issueLinks.keys) as EntityIterable
        )

        val issues = getPermissions().applyPreserveDraftsAndDeleted(
                getLoggedInUser(), allLinkedIssues.asQuery(XdIssue)
        )
        var result = EntityIdSetFactory.newSet()
        issues.asSequence().filter(XdIssue.INMEMORY_DRAFT_AND_DELETED_FILTER).forEach { issue ->
            result = result.add(issue.entityId)
        }
        result
    }

    /**
     * Association names for both directions, taken from the shared cache; subclasses may override
     * this and iterable.
     */
    protected open val issueLinks = getLinkAssociationsCache().getAssociations(LinkDirection.BOTH)
    protected open val iterable: Iterable<LinkNameTargetOutward> = LinksModelIterable(issue, issueLinks)

    inner class LinkedIssuesInfo(
            val issueLinks: MutableList<Link> = LinkedList(),
            var unresolvedCount: Int = 0
    ) {
        // Holds the targets already filed in this group, so a repeated target is listed only once
        // per group.
        var idSet: EntityIdSet = EntityIdSetFactory.newSet()
    }

    val linkedIssues: Map<DirectedLink, LinkedIssuesInfo>?
        get() {
            load()
            return linkedIssuesMap
        }

    fun load() {
        if (size < 0) {
            var count = 0
            val protoCache = HashMap<Long, LinkInfo>()
            var distinctLinkedIds = EntityIdSetFactory.newSet()
            iterable.forEach { item ->
                hasLinks = true
                val prototype = item.prototype
                // Presentation names are worked out once per prototype local id during a single
                // load.
                val names = protoCache.getOrPut(prototype.entityId.localId) {
                    val sourceToTarget = prototype.sourceToTargetPresentation
                    if (prototype.directed) {
                        // A directed prototype with no target-to-source name falls back to its
                        // source-to-target name.
                        val targetToSourcePresentation = prototype.targetToSourcePresentation
                                ?: sourceToTarget
                        LinkInfo(sourceToTarget, targetToSourcePresentation)
                    } else {
                        LinkInfo(sourceToTarget)
                    }
                }

                // For an undirected type, both outward and inward items map to BOTH with the same
                // name, so the two directions merge into one group.
                val directedLink = if (item.outward) {
                    DirectedLink(prototype,
                            if (names.directed) LinkDirection.OUTWARD else LinkDirection.BOTH,
                            names.sourceToTarget
                    )
                } else {
                    DirectedLink(prototype,
                            if (names.directed) LinkDirection.INWARD else LinkDirection.BOTH,
                            names.targetToSource
                    )
                }
                // A group is created even when the target turns out to be inaccessible; the
                // pruning loop below removes groups that stay empty.
                val linked = linkedIssuesMap.getOrPut(directedLink) { LinkedIssuesInfo() }

                val target = item.target
                val id = target.entityId
                if (accessibleIssues.contains(id)) {
                    if (!linked.idSet.contains(id)) {
                        linked.idSet = linked.idSet.add(id)
                        distinctLinkedIds = distinctLinkedIds.add(id)
                        val link = Link(directedLink.prototype, issue, target, item.outward, names.sourceToTarget, names.targetToSource, item.linkName)
                        // Unresolved targets go to the front so that the cap keeps them first. For
                        // example, with maxShow 20, 3 unresolved and 30 resolved targets, the
                        // group keeps all 3 plus 17 resolved, and unresolvedCount stays 3.
                        if (target.resolved == null) {
                            linked.unresolvedCount++
                            linked.issueLinks.add(0, link)
                        } else {
                            linked.issueLinks.add(link)
                        }
                    }
                }
                count++
            }

            // Removing through the iterator and only replacing values of existing keys keeps this
            // loop valid while the map changes. The replacement info starts with an empty idSet.
            val itr = linkedIssuesMap.keys.iterator()
            while (itr.hasNext()) {
                val link = itr.next()
                val linkedIssuesInfo = linkedIssuesMap[link] ?: continue
                val all = linkedIssuesInfo.issueLinks
                if (all.isEmpty()) {
                    itr.remove()
                } else {
                    linkedIssuesMap.put(link, LinkedIssuesInfo(all.take(maxShow).toMutableList(), linkedIssuesInfo.unresolvedCount))
                }
            }

            size = count
            permittedIssuesSize = distinctLinkedIds.count()
        }
    }
}
