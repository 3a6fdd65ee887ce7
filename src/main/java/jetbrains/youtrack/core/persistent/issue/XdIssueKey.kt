/*
 * Stores an issue key as a required link to a project plus a required long number within it, typed
 * through a legacy entity type over IssueKeyImpl.
 */
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.issue.IssueKeyImpl
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.xdRequiredLongProp
import kotlinx.dnq.XdEntity
import kotlinx.dnq.xdLink1
import kotlinx.dnq.link.OnDeletePolicy

class XdIssueKey(entity: Entity) : XdEntity(entity) {
    /**
     * CASCADE deletes this key when its project is deleted.
     */
    var project: XdProject by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)

    var numberInProject: Long by xdRequiredLongProp()

    companion object : XdLegacyEntityType<IssueKeyImpl, XdIssueKey>()

}
