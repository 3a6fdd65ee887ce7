/*
 * Renders and runs a command that adds a known tag to an issue or removes it from one. The wrapped
 * TagFieldValue supplies the tag name for the presentation and debug text, and the tag entity that
 * execute adds or removes. The executor always reports the tag field as its field and is never a
 * tail command.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.predefinedFieldTag
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.tags
import org.apache.commons.lang3.StringEscapeUtils

class ExistingTagCommandExecutor(private val commandType: PredefinedCommandType?, private val value: TagFieldValue) : ICommandExecutor {

    /**
     * Falls back to an empty string for an unnamed tag; getPresentation builds its markup from
     * this same text.
     */
    override fun getDebugDescription(): String = value.name ?: ""

    override fun getPresentation(): String {
            // The tag name is HTML-escaped and wrapped in bold markup before localization; an
            // unnamed tag gives an empty bold span.
            val tagName = "<span class=\"bold\">" + StringEscapeUtils.escapeHtml4(debugDescription) + "</span>"
            // Only an explicit remove type gets the remove wording; null and every other type are
            // shown as adding the tag.
            return if (commandType == PredefinedCommandType.remove)
                localizer.localizedMsg("TagFieldValue.Remove_tag_{0}", tagName)
            else
                localizer.localizedMsg("TagFieldValue.Add_tag_{0}", tagName)
        }

    /**
     * The single tag value is the only value this command reports as used.
     */
    override fun getUsedValues(): Iterable<IFieldValue<out Any>> = listOf(value)

    override fun execute(issue: XdIssue) {
        // A missing command type counts as add, so a bare tag command adds the tag; any type other
        // than null or add removes it.
        if (commandType == null || commandType == PredefinedCommandType.add) {
            issue.tags.add(value.fieldValue)
        } else {
            issue.tags.remove(value.fieldValue)
        }
    }

    override fun getField(): IField? = predefinedFieldTag

    override fun isTailCommand(): Boolean = false
}
