/*
 * Views a comment template record as sharing settings: the base class reads and writes users and
 * groups through the link names passed in. This subclass lets editing depend on the template's
 * UPDATE access.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.visibility.SharingSettings
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.comment.XdCommentTemplate
import jetbrains.youtrack.persistent.comment.isAccessible

@SecondarySerializer
open class CommentTemplateSharingSettings(usersLinkName : String = "",
                                          groupsLinkName: String = "") : SharingSettings(usersLinkName, groupsLinkName) {
    override val xdEntity: XdCommentTemplate by entityDelegate()

    /**
     * Both the read-sharing and update-sharing views require UPDATE access to the template in
     * order to be edited.
     */
    override fun canUpdate(): Boolean = xdEntity.isAccessible(Operation.UPDATE)
}
