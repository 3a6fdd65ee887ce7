/*
 * Extension functions on issues and issue queries that read, query, move and clear links between
 * issues, taking every association name from linkAssociationsCache. Pending changes are read from
 * the transient entity's added and removed links, so those functions depend on the current
 * transaction's state. Query helpers either OR together link-existence conditions or union
 * per-association results. The cycle check walks each newly added inward aggregation link up its
 * parent chain and throws a constraint validation exception when the chain comes back to an issue
 * already visited.
 */
package jetbrains.charisma.links

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.DirectedLinkPrototype
import jetbrains.charisma.persistent.link.Link
import jetbrains.charisma.persistent.link.LinkedIssuesIterable
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.link.LinkSourceTarget
import jetbrains.charisma.persistent.link.LinkSourceTargetIterable
import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.iterate.EntityIteratorWithPropId
import jetbrains.exodus.query.GetAll
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.Or
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.security.issueSecurity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.None
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryEntities
import kotlinx.dnq.query.union
import org.apache.commons.lang3.StringUtils

/**
 * For each link added in this transaction under an inward aggregation association, runs the
 * private chain walk starting from the newly linked issue; the link name is read from the iterator
 * before next() returns that link's entity.
 */
fun XdIssue.assertNoAggregationLinkCycles() {
    val inwardAssociations = linkAssociationsCache.inwardAggregationAssociations

    val iter = AssociationSemantics.getAddedLinks(entity as TransientEntity, inwardAssociations.keys).iterator() as EntityIteratorWithPropId
    while (iter.hasNext()) {
        val associationName = iter.currentLinkName()
        // The !! relies on getAddedLinks having been limited to inwardAssociations' own keys.
        val linkPrototype = inwardAssociations.get(associationName)!! as XdIssueLinkPrototype
        assertNoAggregationLinkCycles(associationName, iter.next()?.toXd(), linkPrototype)
    }
}

fun XdIssue.hasLinksChanges(): Boolean {
    // True when the transaction has added or removed at least one link under any known
    // association.
    return getAllAddedLinkedIssues().isNotEmpty || getAllRemovedLinkedIssues().isNotEmpty
}

fun XdIssue.getAllRemovedLinkedIssues(): XdQuery<XdIssue> {
    return AssociationSemantics.getRemovedLinks(entity as TransientEntity, linkAssociationsCache.allAssociations).asQuery(XdIssue)
}

fun XdIssue.getAllAddedLinkedIssues(): XdQuery<XdIssue> {
    return AssociationSemantics.getAddedLinks(entity as TransientEntity, linkAssociationsCache.allAssociations).asQuery(XdIssue)
}

fun XdQuery<XdIssue>.whereHasLinks(): XdQuery<XdIssue> {
    return whereHasLinks(linkAssociationsCache.allAssociations)
}

fun XdQuery<XdIssue>.whereHasLinks(link: DirectedLink): XdQuery<XdIssue> {
    return whereHasLinks(linkAssociationsCache.getAssociationsSet(link))
}

fun XdQuery<XdIssue>.selectLinks(): Iterable<LinkSourceTarget> {
    val associations = linkAssociationsCache.getAssociations(LinkDirection.OUTWARD)
    // Only outward associations are used, so each issue yields its links as seen from the outward
    // side.
    val issuesWithLinks = this.whereHasLinks(associations.keys)
    return issuesWithLinks.asSequence().flatMap { issue ->
        LinkSourceTargetIterable(issue, associations).asSequence()
    }.asIterable()
}

private fun XdQuery<XdIssue>.whereHasLinks(associations: Set<String>): XdQuery<XdIssue> {
    // An empty set returns an empty query instead of querying with the bare None seed.
    if (associations.isEmpty()) {
        return XdIssue.emptyQuery()
    }
    // Issues having at least one of the given link associations
    val node = associations.fold<String, NodeBase>(None) { seed, it ->
        Or(seed, LinksEqualDecorator(it, GetAll(), XdIssue.entityType))
    }
    return this.query(node)
}

fun XdIssue.getLinkedIssues(link: DirectedLink): XdQuery<XdIssue> {
    return getLinkedIssues(linkAssociationsCache.getAssociationsSet(link))
}

fun moveAllLinks(from: XdIssue, to: XdIssue) {
    val associations = linkAssociationsCache.getAssociations(LinkDirection.BOTH)

    // For every association in both directions, moves each opposite issue's link from `from` onto
    // `to`, creating the new link before removing the old one.
    for (p in associations.entries) {
        val proto = p.value.prototype
        val outward = p.value.outward

        val tempLinks = AssociationSemantics.getToMany(from.entity, p.key).asQuery(XdIssue)
        for (oppIssue in tempLinks) {
            // When the association is outward, `from` is the source, so the new link is
            // to→opposite; when it is inward, the opposite issue is the source, so it becomes
            // opposite→to.
            if (outward) {
                proto.link(to, oppIssue)
                proto.unlink(from, oppIssue)
            } else {
                proto.link(oppIssue, to)
                proto.unlink(oppIssue, from)
            }
        }
    }
}

/**
 * Follows the first target of associationName upward from each parent, keeping visited issues in
 * insertion order. Example: A gets parent B, and B's parent is A; path starts {A}, B is added,
 * then A is found in path and the message ends "A → B → A".
 */
private fun XdIssue.assertNoAggregationLinkCycles(associationName: String, parent: XdIssue?, linkPrototype: XdIssueLinkPrototype) {
    val path = linkedSetOf(this)
    var currentParent = parent
    while (currentParent != null) {
        if (path.contains(currentParent)) {
            val message = StringBuilder(localizer.localizedMsg(
                    "IssueLinkPrototypeUtil.{link_name}_link_cycle_detected",
                    StringUtils.capitalize(linkPrototype.name)
            ))
            for (issue in path) {
                message.append(issue.idReadable).append(" → ")
            }
            message.append(currentParent.idReadable)
            throw ConstraintsValidationException(
                    UserConstraintValidationException(message.toString(), entity))
        }
        path.add(currentParent)
        // Only the first linked issue is followed, so the walk is a single chain that stops at an
        // issue with no such link.
        currentParent = AssociationSemantics.getToMany(currentParent.entity, associationName).firstOrNull()?.toXd()
    }
}

/**
 * Covers both directions, dropping draft issues and issues the security check reports as
 * inaccessible.
 */
fun XdIssue.getAccessibleNonDraftLinks(): Iterable<Link> =
        LinkedIssuesIterable(this, LinkDirection.BOTH).filter { !it.to.isDraft && issueSecurity.isAccessible(it.to) }

val XdIssue.allLinkedIssues: XdQuery<XdIssue>
    get() = linkAssociationsCache.allAssociations.fold(XdIssue.emptyQuery()) { seed, it ->
        seed.union(AssociationSemantics.getToMany(entity, it).asQuery(XdIssue))
    }

fun XdIssue.getLinkedIssues(associations: Set<String>): XdQuery<XdIssue> {
    // One association uses the single-name getToMany overload; two or more use the set overload.
    return when (associations.size) {
        0 -> XdIssue.emptyQuery()
        1 -> XdIssue.queryEntities(AssociationSemantics.getToMany(entity, associations.first()))
        else -> XdIssue.queryEntities(AssociationSemantics.getToMany(entity, associations))
    }
}

fun XdIssue.clearAllLinks(direction: LinkDirection) {
    clearAllLinks(linkAssociationsCache.getAssociations(direction))
}

fun XdIssue.clearAllLinks(link: DirectedLink) {
    clearAllLinks(linkAssociationsCache.getAssociations(link))
}

/**
 * Each association is cleared together with its opposite name, so the reverse side on the linked
 * issues is cleared as well.
 */
fun XdIssue.clearAllLinks(associations: Map<String, DirectedLinkPrototype>) {
    for (association in associations.entries) {
        val link = association.value
        val oppositeAssociationName = link.oppositeAssociationName
        UndirectedAssociationSemantics.clearManyToMany(entity, association.key, oppositeAssociationName)
    }
}

/**
 * Issues linked in the current transaction through the associations of the given directed link.
 */
fun XdIssue.getAddedLinkedIssues(link: DirectedLink): XdQuery<XdIssue> =
    AssociationSemantics.getAddedLinks(entity as TransientEntity, linkAssociationsCache.getAssociationsSet(link)).asQuery(XdIssue)


/**
 * Issues unlinked in the current transaction through the associations of the given directed link.
 */
fun XdIssue.getRemoveLinkedIssues(link: DirectedLink): XdQuery<XdIssue> =
    AssociationSemantics.getRemovedLinks(entity as TransientEntity, linkAssociationsCache.getAssociationsSet(link)).asQuery(XdIssue)
