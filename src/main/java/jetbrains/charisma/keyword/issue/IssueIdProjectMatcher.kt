/*
 * A field value that carries only a project and stands alone for the predefined issue field.
 * Whether it fits a field is decided by BaseIssueIdFieldValue, using this project. It contributes
 * nothing to a search: filter, matchesIssue, suggestion, name and fieldValue all return null. Its
 * context, access, primary and suggestion checks all return true.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.keyword.predefinedFieldIssue
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

class IssueIdProjectMatcher(override val project: XdProject?) : IFieldValue<Any>, PredefinedFieldValue, ProjectMatcher {
  override fun getAloneField(): IField? {
    return predefinedFieldIssue
  }

  /**
   * Delegates with this matcher's project, so the same acceptance rule applies as for the shared
   * issue id logic.
   */
  override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean {
    return BaseIssueIdFieldValue.acceptsPredefinedField(field, projects, project)
  }

  override fun isUnintersectable(): Boolean {
    return false
  }

  /**
   * Builds no query of its own.
   */
  override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
    return null
  }

  /**
   * Gives no match verdict for any issue.
   */
  override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
    return null
  }

  override val name: String?
    get() = null

  override fun getRangeEndName(): String? {
    return null
  }

  override fun getSuggestion(context: LocalContext, matching: String, completionStart: Int, completionEnd: Int): Suggestion? {
    return null
  }

  override val fieldValue: Any?
    get() = null

  /**
   * Accepts every search context without inspecting it.
   */
  override fun matchesContext(context: ISearchContext): Boolean {
    return true
  }

  override fun isPrimary(): Boolean {
    return true
  }

  override fun getHeavyRequestMessage(filterGroup: IField): String? {
    return null
  }

  /**
   * Returns name, which is always null here.
   */
  override fun getDisplayName(filterGroup: IField?, user: XdUser): String? {
    return name
  }

  override fun isAccessible(context: IContext, user: XdUser): Boolean {
    return true
  }

  override fun shouldSuggest(): Boolean {
    return true
  }

  /**
   * Suggests for every command type, including null.
   */
  override fun shouldSuggest(command: PredefinedCommandType?): Boolean {
    return true
  }
}
