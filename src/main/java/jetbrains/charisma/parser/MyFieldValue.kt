/*
 * Stands for the current user in searches and commands, and resolves that user at each read rather
 * than when the value is built.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.IMyFieldValue
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser

/**
 * "me": the user who searches or runs the command.
 */
class MyFieldValue(name: String) : BaseFieldValue<XdUser>(name), IMyFieldValue<XdUser>, IUserFieldValue {
    override val user: XdUser
        get() = loggedInUser

    override val fieldValue: XdUser
        get() = user

    /**
     * This is false, so "me" is never treated as a match on the start of a full name.
     */
    override val isFullNameStartNode: Boolean
        get() = false

    override fun isAccessible(context: IContext, user: XdUser): Boolean = true
}
