package jetbrains.charisma.persistent.visibility

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.visibility.VisibilityPolicy
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.helpers.directed_many

/**
 * Visibility limited to the users and groups stored in the entity's links [userPropertyName] and
 * [groupPropertyName]. The container's policy may let a user change it without update access to the entity.
 */
@RestPublic
open class LimitedVisibility(
        groupPropertyName: String = "permittedGroups",
        userPropertyName: String = "permittedUsers",
        private val implicitUsers: List<User> = emptyList(),
        private val visibilityPolicyProvider: (() -> VisibilityPolicy?)? = null
) : Visibility() {

    open var permittedGroups: MutableCollection<UserGroup> by directed_many(UserGroup::class.java).by(groupPropertyName)

    open var permittedUsers: MutableCollection<User> by directed_many(User::class.java).by(userPropertyName)

    /**
     * Users who see the entity whatever the limits, e.g. its author.
     */
    @RestInternal
    open val implicitPermittedUsers: List<User> by readOnlyDelegate { implicitUsers }

    override fun canUpdate(): Boolean =
            super.canUpdate() || visibilityPolicyProvider?.invoke()?.hasUpdateAccessToVisibility(loggedInUser) == true
}
