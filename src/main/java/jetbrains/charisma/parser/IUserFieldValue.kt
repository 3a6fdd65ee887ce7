/*
 * Field value contract for XdUser values that adds the isFullNameStartNode flag on top of
 * IFieldValue.
 */
package jetbrains.charisma.parser

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser

interface IUserFieldValue : IFieldValue<XdUser> {
    val isFullNameStartNode : Boolean
}
