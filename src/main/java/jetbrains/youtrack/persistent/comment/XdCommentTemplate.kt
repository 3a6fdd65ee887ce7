/*
 * Defines a stored comment template entity owned by one user, holding its text and separate user
 * and group lists for read and update permission.
 */
package jetbrains.youtrack.persistent.comment

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdParent

class XdCommentTemplate(entity: Entity) : XdEntity(entity) {

    /**
     * Registers the entity under the store type name CommentTemplate in the
     * TransientStoreContainer store.
     */
    companion object : XdNaturalEntityType<XdCommentTemplate>("CommentTemplate", TransientStoreContainer)

    /**
     * Required parent end paired with XdUser.commentTemplates, so each template has one owning
     * user.
     */
    var owner: XdUser by xdParent(XdUser::commentTemplates)

    val permittedReadUserGroups by xdLink0_N(XdUserGroup)

    val permittedReadUsers by xdLink0_N(XdUser)

    val permittedUpdateUserGroups by xdLink0_N(XdUserGroup)

    val permittedUpdateUsers by xdLink0_N(XdUser)

    var text by xdBlobStringProp()
}
