/*
 * Holds one link's name, target issue, direction flag and prototype as an immutable value.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

data class LinkNameTargetOutward(val linkName: String, val target: XdIssue, val outward: Boolean, val prototype: XdIssueLinkPrototype)
