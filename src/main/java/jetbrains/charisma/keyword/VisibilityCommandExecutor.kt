/*
 * Base class for command executors that change who can see an issue; every such executor targets
 * the visible-to field. execute checks that the issue allows UPDATE before it hands off to the
 * subclass's doExecute, and throws ForbiddenException otherwise. The mode (add, remove or set)
 * comes from the command type. When there is no type, it comes from whether other executors in the
 * same command list target the same field. getPresentation uses that same mode to build an HTML
 * fragment.
 */
package jetbrains.charisma.keyword

import javax.ws.rs.ForbiddenException

import jetbrains.charisma.Localization
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.isAccessible

import org.apache.commons.lang3.StringEscapeUtils

abstract class VisibilityCommandExecutor(
        protected var commandType: PredefinedCommandType?,
        protected var commndList: ICommandList) : ICommandExecutor {

    /**
     * An explicit add type always gives true. With no type, the result is true only when another
     * executor in the list targets the visible-to field, so two untyped visibility values in one
     * command both report add.
     */
    protected val isAdd: Boolean
        get() {
            if (PredefinedCommandType.add == commandType) {
                return true
            }

            // Other executors in the same command list that target the visibility field
            val otherExecutors = commndList.commands
                    .map { it.commandExecutor }
                    .filterNotNull()
                    .filter { it != this }
                    .filter { it.field == getField() }

            // A remove or set type gives false even when there are sibling executors, and so does
            // a null type with no siblings.
            return otherExecutors.isNotEmpty() && commandType == null
        }

    protected val isRemove
        get() = PredefinedCommandType.remove === commandType

    override fun getField(): IField {
        return predefinedFieldVisibleTo
    }

    override fun isTailCommand() = false

    override fun execute(issue: XdIssue) {
        // The permission check happens per issue, before any change is made, so a forbidden issue
        // is left unchanged.
        if (issue.isAccessible(Operation.UPDATE)) {
            doExecute(issue)
        } else {
            throw ForbiddenException(Localization.noPermissionToUpdateVisibility())
        }
    }

    protected abstract fun doExecute(issue: XdIssue)

    override fun getPresentation(): String {
            val buffer = StringBuilder()
            if (isRemove) {
                buffer.append(Localization.removeValuePresentation()).append(" ")
            } else if (isAdd) {
                buffer.append(Localization.addValuePresentation()).append(" ")
            } else {
                buffer.append(Localization.setValuePresentation()).append(" ")
            }
            // The field presentation and debugDescription are both HTML-escaped; only the bold
            // span markup goes in raw.
            buffer.append(StringEscapeUtils.escapeHtml4(field.presentation)).append(" ")
            buffer.append("<span class=\"bold\">")
                    .append(StringEscapeUtils.escapeHtml4(debugDescription))
                    .append("</span>")
            return buffer.toString()
        }
}
