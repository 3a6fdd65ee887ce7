/*
 * Each call supplies a new many-children-to-parent link from XdIssue to XdProject. The link is
 * built for the project entity type, with XdProject's given issue query property as its opposite
 * side and the given stored property name, which may be null.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.link.XdManyChildrenToParentLink
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.entityType
import kotlin.reflect.KProperty1
import jetbrains.youtrack.core.persistent.issue.XdIssue

class XdIssueProjectLinkProvider(
    private val oppositeLink: KProperty1<XdProject, XdMutableQuery<XdIssue>>,
    private val dbPropertyName: String?
) : () -> XdManyChildrenToParentLink<XdIssue, XdProject> {
    override fun invoke() = XdManyChildrenToParentLink(
        XdProject::class.entityType, oppositeLink, dbPropertyName
    )
}
