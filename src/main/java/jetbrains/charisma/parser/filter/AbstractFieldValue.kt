/*
 * Supplies default behavior for field values: no range end, intersectable and primary, with no
 * underlying value. The display name is the plain name, and the value is always suggested and
 * matches any search context, whatever the command type.
 */
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser

interface AbstractFieldValue<T> : IFieldValue<T> {
    override fun getRangeEndName(): String? = null

    override fun isUnintersectable(): Boolean = false

    override fun isPrimary(): Boolean = true

    override val fieldValue: T?
        get() = null

    override fun getDisplayName(filterGroup: IField?, user: XdUser): String? = name

    override fun shouldSuggest(): Boolean = true

    override fun shouldSuggest(command: PredefinedCommandType?): Boolean = true

    override fun matchesContext(context: ISearchContext): Boolean = true
}
