package jetbrains.charisma.persistent.link

import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

/**
 * The links of an issue in a direction, each with the names of its type; an undirected type reads the same from
 * both ends.
 */
class LinkedIssuesIterable(issue: XdIssue, direction: LinkDirection) :
        LinksIterable<Link>(issue, linkAssociationsCache.getAssociations(direction)) {
    override fun transform(oppIssue: XdIssue, linkPrototype: XdIssueLinkPrototype, name: String, outward: Boolean): Link {
        val sourceToTarget = linkPrototype.sourceToTargetPresentation
        val targetToSource = if (linkPrototype.directed) linkPrototype.targetToSourcePresentation ?: sourceToTarget else sourceToTarget
        return Link(linkPrototype, fromIssue, oppIssue, outward, sourceToTarget, targetToSource, name)
    }
}
