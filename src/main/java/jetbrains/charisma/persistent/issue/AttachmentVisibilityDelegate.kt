package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.visibility.VisibilityDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData

/**
 * The visibility of an issue attachment: the groups and users its entity lists; its author sees it whatever the
 * limits.
 */
class AttachmentVisibilityDelegate : VisibilityDelegate<IssueAttachment>() {
    override val userPropertyName = "permittedUser"
    override val groupPropertyName = "permittedGroup"

    override fun isSecured(thisRef: IssueAttachment) = thisRef.xdEntity.isSecured

    override fun setVisibleToAllUsers(thisRef: IssueAttachment) = thisRef.xdEntity.removeVisibilitySettings()

    override fun getImplicitPermittedUsers(thisRef: IssueAttachment): List<User> = listOfNotNull(thisRef.author)
}

val visibilityFactory: () -> AttachmentVisibilityDelegate = { AttachmentVisibilityDelegate() }

val base64ContentFactory: () -> Base64ContentDelegate = { Base64ContentDelegate(PropertyMetaData()) }
