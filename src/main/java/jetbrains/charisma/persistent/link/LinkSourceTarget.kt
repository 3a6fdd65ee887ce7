/*
 * Immutable triple of a link prototype with its source and target issues.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

data class LinkSourceTarget(val prototype: XdIssueLinkPrototype, val source: XdIssue, val target: XdIssue)
