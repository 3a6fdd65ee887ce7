package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * A value found in a prefix tree for a word of a query or a command.
 */
interface IFieldValue<out T> {
    /**
     * The text that names the value.
     */
    val name: String?

    val fieldValue: T?

    fun isAccessible(context: IContext, user: XdUser): Boolean

    fun getSuggestion(context: LocalContext, matching: String, completionStart: Int, completionEnd: Int): Suggestion?

    fun matchesContext(context: ISearchContext): Boolean

    /**
     * Primary values matched from their first character; the others matched inside their name.
     */
    fun isPrimary(): Boolean

    /**
     * A value that can't be intersected with other values of its field.
     */
    fun isUnintersectable(): Boolean

    /**
     * The only field this value belongs to, when the value names its field by itself.
     */
    fun getAloneField(): IField?

    fun getRangeEndName(): String?

    fun getDisplayName(filterGroup: IField?, user: XdUser): String?

    fun shouldSuggest(): Boolean

    fun shouldSuggest(command: PredefinedCommandType?): Boolean
}
