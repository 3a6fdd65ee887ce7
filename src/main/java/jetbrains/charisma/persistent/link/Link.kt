package jetbrains.charisma.persistent.link

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

/**
 * One link of an issue ([from]) to another ([to]), with the names of both directions of its type and the
 * association it is stored under.
 */
data class Link(val prototype: XdIssueLinkPrototype,
                val from: XdIssue,
                val to: XdIssue,
                val outward: Boolean,
                val sourceToTarget: String,
                val targetToSource: String,
                val linkName: String)
