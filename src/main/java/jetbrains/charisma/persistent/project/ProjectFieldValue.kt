/*
 * Represents a project as a value that the query and command parser can recognise, suggest and
 * turn into a command. The private constructor is reached through three factories. They differ in
 * which project name is matched, which name the description shows, whether isFullName is set, and
 * whether the entry stands for a former short name. When the parser picks this value for a
 * command, canCreateExecutor checks project state and permissions. create then returns an executor
 * that moves each issue into the project, along with its presentation text. findKeyWord goes the
 * other way and looks up the parsed value for a given project.
 */
package jetbrains.charisma.persistent.project

import jetbrains.charisma.Localization
import jetbrains.charisma.keyword.predefinedFieldProject
import jetbrains.charisma.parser.filter.XdEntityFieldValue
import jetbrains.charisma.parser.filter.findKeyWord
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.security.issueSecurity
import org.apache.commons.lang3.StringEscapeUtils

/**
 * isHistorical marks values matched through a former short name. They still appear in suggestions
 * but cannot be run as commands.
 */
class ProjectFieldValue private constructor(project: XdProject,
                                            description: String,
                                            value: String?,
                                            matchingStart: Int,
                                            val isFullName: Boolean,
                                            shouldSuggest: Boolean,
                                            private val isHistorical: Boolean
)
    : XdEntityFieldValue<XdProject>(project, value, description, matchingStart, shouldSuggest), ICommandExecutorFactory {

    override fun getAloneField(): IField = predefinedFieldProject

    /**
     * The project this value matches is the entity it wraps.
     */
    override val matchingProject: XdProject
        get() = fieldValue

    /**
     * Historical values are rejected outside suggest mode before any permission check runs.
     */
    override fun canCreateExecutor(context: ICommandContext,
                                   commandType: PredefinedCommandType?,
                                   field: IField?,
                                   isSuggest: Boolean): Boolean {
        if (isHistorical && !isSuggest) {
            return false
        }

        val me = loggedInUser
        // All of these must hold: no specific command type is requested, the project is neither
        // removed nor a template, the current user may create issues in it, and every selected
        // issue allows its project to be changed by that user.
        return commandType == null
                && !fieldValue.isRemoved
                && !fieldValue.template
                && issueSecurity.canCreateInProject(fieldValue, me)
                && context.allSelectedIssues { xdIssue -> issueSecurity.canUpdateProject(xdIssue, me) }

    }

    /**
     * Suggestions are grouped under the presentation of the predefined project field.
     */
    override fun specifySuggestion(context: LocalContext, suggestion: Suggestion) {
        suggestion.categoryName = predefinedFieldProject.presentation
    }

    /**
     * Visibility depends on whether the user has the READ_BASIC operation on the project.
     */
    override fun isAccessible(context: IContext, user: XdUser): Boolean = fieldValue.isAccessible(Operation.READ_BASIC, user)

    override fun create(commandList: ICommandList,
                        commandType: PredefinedCommandType?,
                        field: IField?,
                        ctx: ICommandContext
    ): ICommandExecutor {
        return object : ICommandExecutor {
            override fun execute(issue: XdIssue) {
                // Adding the issue to the project's issue collection is how the command moves the
                // issue into this project.
                fieldValue.issues.add(issue)
            }

            override fun isTailCommand(): Boolean = false

            /**
             * Uses the inherited name, or an empty string when it is null.
             */
            override fun getDebugDescription(): String = name ?: ""

            override fun getField(): IField? = null

            override fun getPresentation(): String {
                // The name is HTML-escaped before it goes inside the bold span, so markup
                // characters in it show as text.
                return Localization.moveToProject("<span class=\"bold\">" + StringEscapeUtils.escapeHtml4(debugDescription) + "</span>")
            }
        }
    }

    companion object {
        /**
         * Matches on the short name and describes the value by the full name. For a project named
         * "Alpha" with short name "AL", the value is "AL" and the description is built from
         * "Alpha".
         */
        fun createForShortName(project: XdProject, matchingStart: Int, shouldSuggest: Boolean): ProjectFieldValue {
            return ProjectFieldValue(project, Localization.projectWithName(project.name), project.shortName, matchingStart, false,
                    shouldSuggest, false)
        }

        /**
         * Same as createForShortName, but with isHistorical set, so this value can only be
         * suggested.
         */
        fun createForHistoricalShortName(project: XdProject, matchingStart: Int, shouldSuggest: Boolean): ProjectFieldValue {
            return ProjectFieldValue(project, Localization.projectWithName(project.name), project.shortName, matchingStart, false,
                    shouldSuggest, true)
        }

        /**
         * The reverse pairing: for "Alpha"/"AL" the value is "Alpha", the description uses "AL",
         * and isFullName is true.
         */
        fun createForName(project: XdProject, matchingStart: Int, shouldSuggest: Boolean): ProjectFieldValue {
            return ProjectFieldValue(project, Localization.projectWithName(project.shortName), project.name, matchingStart, true,
                    shouldSuggest, false)
        }

        fun findKeyWord(keyWordBundle: IPrefixTrees, value: XdProject): IFieldValue<*>? {
            // The lookup uses the project's full name under projectTreeKey.
            return keyWordBundle.findKeyWord(ProjectFieldValue::class.java, value.name, projectTreeKey, value)
        }
    }
}
