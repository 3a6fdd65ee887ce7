/*
 * Adds a stored boolean flag and an optional string to every project.
 */
package jetbrains.youtrack.api.notifications

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdStringProp

var XdProject.useEmailDelimiter: Boolean by xdBooleanProp()

var XdProject.emailDelimiter: String? by xdStringProp()
