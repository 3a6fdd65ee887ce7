package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Defaults let implementers override only what differs: primary, suggestible, intersectable, no
 * stored value, and the name as the display name.
 */
interface AbstractFieldValue<T> : IFieldValue<T> {
    val rangeEndName: String?
        get() = null

    val isUnintersectable: Boolean
        get() = false

    val isPrimary: Boolean
        get() = true

    override val fieldValue: T?
        get() = null

    fun getDisplayName(filterGroup: IField?, user: XdUser): String? = name

    fun shouldSuggest(): Boolean = true

    fun shouldSuggest(command: PredefinedCommandType?): Boolean = true

    fun matchesContext(context: ISearchContext): Boolean = true
}
