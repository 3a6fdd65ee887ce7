/*
 * Declares project write checks that a field node answers against a command context.
 */
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.core.persistent.issue.XdProject

interface WriteableFieldNode {
    fun isWriteAccessibleInProjects(context: ICommandContext): Boolean
    fun getWritableProjects(context: ICommandContext): Set<XdProject>
}
