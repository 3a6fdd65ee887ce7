package jetbrains.charisma.persistent.visibility

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed_many

/**
 * The users and groups a folder or template is shared with, kept in the entity's links [usersLinkName] and
 * [groupsLinkName].
 */
abstract class SharingSettings(usersLinkName: String, groupsLinkName: String) : DatabaseEntity() {

    open var permittedUsers: MutableCollection<User> by directed_many(User::class.java).by(usersLinkName)

    open var permittedGroups: MutableCollection<UserGroup> by directed_many(UserGroup::class.java).by(groupsLinkName)
}
