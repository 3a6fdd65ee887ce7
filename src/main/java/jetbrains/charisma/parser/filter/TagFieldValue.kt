/*
 * Represents one issue tag as a parsed field value that is used both in search queries and in
 * commands. In search, matchesContext goes through isAccessible, which asks tag security whether
 * the current user may read the tag. In commands, canCreateExecutor decides whether the tag may be
 * applied and create hands the tag to an ExistingTagCommandExecutor. The same tag is also returned
 * as the issue folder, and the predefined tag field is its only field.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.predefinedFieldTag
import jetbrains.charisma.parser.search.IssueFolderFieldValue
import jetbrains.charisma.parser.tagTreeKey
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.tagSecurity

open class TagFieldValue(tag: XdIssueTag, matchingStart: Int) : XdEntityFieldValue<XdIssueTag>(tag, tag.name, predefinedFieldTag.presentation, matchingStart), ICommandExecutorFactory, IssueFolderFieldValue {

    override fun matchesContext(context: ISearchContext) = isAccessible(context, context.currentUser)

    override fun specifySuggestion(context: LocalContext, suggestion: Suggestion) {
        suggestion.categoryName = predefinedFieldTag.presentation
    }

    companion object {
        /**
         * Looks the keyword up by tag name under tagTreeKey, also passing the tag itself, and
         * yields null when the bundle has no match.
         */
        fun findKeyWord(keyWordBundle: IPrefixTrees, value: XdIssueTag): IFieldValue<*>? = keyWordBundle.findKeyWord(TagFieldValue::class.java, value.name, tagTreeKey, value)
    }

    override fun getFolder(): XdIssueFolder {
        return fieldValue
    }

    /**
     * Remove needs permission to tag and untag the selected issues, and if none of them carries
     * the tag it is also left out of suggestions. Add, or no command type at all, needs the same
     * permission, and every other command type is refused. For example, when suggesting "remove"
     * for issues that lack the tag, the result is false.
     */
    override fun canCreateExecutor(context: ICommandContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean {
        return if (commandType == PredefinedCommandType.remove) {
            if (context.selectedIssuesContainTag(fieldValue)) {
                context.canTagUntagSelectedIssues(fieldValue)
            } else {
                !isSuggest && context.canTagUntagSelectedIssues(fieldValue)
            }
        } else if (commandType != PredefinedCommandType.add && commandType != null) {
            false
        } else {
            context.canTagUntagSelectedIssues(fieldValue)
        }
    }

    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: ICommandContext): ICommandExecutor? {
        return ExistingTagCommandExecutor(commandType, this)
    }

    override fun getAloneField(): IField? {
        return predefinedFieldTag
    }

    override fun isAccessible(context: IContext, user: XdUser): Boolean = tagSecurity.canReadIgnoreUpdateUser(fieldValue, user)
}
