package jetbrains.charisma.links

import jetbrains.charisma.links.persistent.DirectedLink
import jetbrains.charisma.links.persistent.IssueLinkPrototypeUtil
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery

/**
 * Narrows this query to issues that have a link in the given direction, then rewraps the result so
 * callers can keep chaining XdQuery operations.
 */
fun XdQuery<XdIssue>.whereHasLinks(link: DirectedLink): XdQuery<XdIssue> = IssueLinkPrototypeUtil.whereHasLinks(entityIterable, link).asQuery(XdIssue)

/**
 * Issues reached from this issue through the given directed link.
 */
fun XdIssue.getLinkedIssues(link: DirectedLink): XdQuery<XdIssue> = IssueLinkPrototypeUtil.getLinkedIssues(entity, link).asQuery(XdIssue)
