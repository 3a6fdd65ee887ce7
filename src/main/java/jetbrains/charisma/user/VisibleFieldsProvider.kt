package jetbrains.charisma.user

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * The fields a user shows in issue lists; the bean "visibleFieldsProvider".
 */
interface VisibleFieldsProvider {
    fun getVisibleFields(user: XdUser): Iterable<IField>

    fun setFieldVisible(user: XdUser, field: IField, visible: Boolean)

    fun isPriorityVisible(user: XdUser): Boolean
}
