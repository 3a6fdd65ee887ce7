/*
 * Describes a field node that exposes its field and alias and reports whether the field is
 * readable in the given, possibly null, projects.
 */
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdProject

internal interface ReadableFieldNode {
    val field: IField
    val alias: FieldAlias
    fun isReadAccessibleInProjects(contextProjects: Iterable<XdProject>?): Boolean
}
