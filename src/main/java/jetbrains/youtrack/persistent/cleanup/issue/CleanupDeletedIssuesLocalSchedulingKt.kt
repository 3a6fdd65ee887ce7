/*
 * Attaches a stored boolean flag, inQuarantine, to issue entities.
 */
package jetbrains.youtrack.persistent.cleanup.issue

import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.xdBooleanProp

var XdIssue.inQuarantine: Boolean by xdBooleanProp()
