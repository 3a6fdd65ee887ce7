package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.XdEntityFieldValue
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation

/**
 * A user found by the login or by the full name; isFullNameStartNode marks the value found by the start of the full
 * name.
 */
class UserFieldValue(user: XdUser, value: String, description: String?, matchingStart: Int, override val isFullNameStartNode: Boolean)
    : XdEntityFieldValue<XdUser>(user, value, description, matchingStart), IUserFieldValue {

    override fun isAccessible(context: IContext, user: XdUser): Boolean = fieldValue.isAccessible(Operation.READ_BASIC, user)
}
