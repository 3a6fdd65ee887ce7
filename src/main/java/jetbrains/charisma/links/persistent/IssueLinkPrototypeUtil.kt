/*
 * Each function converts the raw store entity to XdIssue with toXd and calls the XdIssue extension
 * of the same name. Query results are returned as entityIterable, so callers stay with plain
 * Entity values.
 */
package jetbrains.charisma.links.persistent

import jetbrains.charisma.links.assertNoAggregationLinkCycles
import jetbrains.charisma.links.clearAllLinks
import jetbrains.charisma.links.getAllAddedLinkedIssues
import jetbrains.charisma.links.getAllRemovedLinkedIssues
import jetbrains.charisma.links.getLinkedIssues
import jetbrains.charisma.links.moveAllLinks
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.toXd

/**
 * The issue link functions of jetbrains.charisma.links for issue entities.
 */
object IssueLinkPrototypeUtil {
    fun assertNoAggregationLinkCycles(issue: Entity) = issue.toXd<XdIssue>().assertNoAggregationLinkCycles()

    fun getAllAddedLinkedIssues(issue: Entity): Iterable<Entity> = issue.toXd<XdIssue>().getAllAddedLinkedIssues().entityIterable

    fun getAllRemovedLinkedIssues(issue: Entity): Iterable<Entity> = issue.toXd<XdIssue>().getAllRemovedLinkedIssues().entityIterable

    /**
     * The associations are association names, such as the set that
     * IssueLinkPrototypeImpl.getSubtaskAssociations returns.
     */
    fun getLinkedIssues(issue: Entity, associations: Set<String>): Iterable<Entity> =
            issue.toXd<XdIssue>().getLinkedIssues(associations).entityIterable

    fun clearAllLinks(issue: Entity, direction: LinkDirection) = issue.toXd<XdIssue>().clearAllLinks(direction)

    /**
     * Both entities are converted, with the Xd types taken from the parameters of moveAllLinks.
     */
    fun moveAllLinksTo(from: Entity, to: Entity) = moveAllLinks(from.toXd(), to.toXd())
}
