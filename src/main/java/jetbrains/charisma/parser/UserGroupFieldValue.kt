/*
 * Wraps a group as a search value whose text is the group name, with no description.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.XdEntityFieldValue
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible

/**
 * A group found by its name or by a word of it.
 */
class UserGroupFieldValue(group: XdUserGroup, matchingStart: Int) : XdEntityFieldValue<XdUserGroup>(group, group.name, null, matchingStart) {

    /**
     * The value counts as accessible only when the user has basic read access to the group.
     */
    override fun isAccessible(context: IContext, user: XdUser): Boolean = fieldValue.isAccessible(Operation.READ_BASIC, user)
}
