package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * A filter field value bound to a particular user, whose name is shown in place of the value.
 */
interface IMyFieldValue<out T> : IFieldValue<T> {
    val user: XdUser
}
