package jetbrains.charisma.persistent

import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.core.persistent.visibility.VisibilityPolicy

/**
 * The visibility of an issue: the groups and users its entity lists, under its project's visibility policy; the
 * reporter sees the issue whatever the limits.
 */
class VisibilityDelegate(private val issue: Issue) : jetbrains.charisma.persistent.visibility.VisibilityDelegate<Issue>() {
    override val visibilityPolicyProvider: (() -> VisibilityPolicy?)? = { issue.xdEntity.project.visibilityPolicy }
    override val userPropertyName = "permittedUser"
    override val groupPropertyName = "permittedGroup"

    override fun isSecured(thisRef: Issue) = thisRef.xdEntity.isSecured

    override fun setVisibleToAllUsers(thisRef: Issue) = thisRef.xdEntity.removeVisibilitySettings()

    override fun getImplicitPermittedUsers(thisRef: Issue): List<User> = listOfNotNull(thisRef.reporter)
}
