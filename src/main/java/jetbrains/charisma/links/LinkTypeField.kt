/*
 * A search field for one direction of an issue link type. Presentation, aliases and uniqueId are
 * read from the link prototype once, at construction. The "has" checks test whether an issue has
 * links in this field's own direction. Value filtering takes an issue id value and walks the
 * opposite direction from that issue. Ordinal, tree keys and value acceptance are borrowed from
 * predefinedFieldLinks.
 */
package jetbrains.charisma.links

import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.keyword.IssueFieldFilter
import jetbrains.charisma.keyword.issue.IssueIdFieldValue
import jetbrains.charisma.keyword.predefinedFieldLinks
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.IContext.Activity
import jetbrains.youtrack.api.parser.AliasFlag
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IFieldFilter
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isNotEmpty

class LinkTypeField(override val link: DirectedLink) : BaseField(), ILinkTypeField {
  /**
   * Read from the link on every access instead of being stored.
   */
  private val prototype: XdIssueLinkPrototype
    get() = link.prototype

  /**
   * These initializers run in order, and createAliases reads only link and prototype, which are
   * available from the constructor.
   */
  override val presentation: String = prototype.namePresentation
  override val aliases: Iterable<FieldAlias> = createAliases()
  /**
   * Joining the presentation with the role keeps the two directions of one prototype apart
   * whenever their roles differ.
   */
  override val uniqueId: String = "$presentation:${link.capitalizedRole}"

  override fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>? {
    return XdIssue.all().whereHasLinks(link)
  }

  /**
   * Uses the non-inverted direction, the same one that whereHasLinks is given in filterHasField.
   */
  override fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser): Boolean {
    return getLinkedIssues(issue, false).isNotEmpty
  }

  override val ordinal: Int
    get() = predefinedFieldLinks.ordinal

  /**
   * Issues are filtered by the field itself.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T : XdEntity> getFilter(entityType: XdEntityType<out T>): IFieldFilter<T>? =
    if (entityType == XdIssue) IssueFieldFilter(this) as IFieldFilter<T> else null

  override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
    return predefinedFieldLinks.getTreeKeys(ctx)
  }

  override val isMultivalue: Boolean
    get() = false

  /**
   * Only PredefinedFieldValue instances pass. They are checked against predefinedFieldLinks, so
   * this field accepts whatever the general links field accepts.
   */
  override fun acceptsFieldValue(context: IContext, activity: Activity?, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
    return if (value is PredefinedFieldValue) {
      value.acceptsPredefinedField(context, activity, projects, predefinedFieldLinks)
    } else false
  }

  /**
   * For a value naming issue V, it returns the issues reached from V in the opposite direction. A
   * missing issue, or any other value type, gives null.
   */
  override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
    if (value is IssueIdFieldValue.IssueIdFieldValueImpl) {
      val fieldValue = value.fieldValue ?: return null
      return getLinkedIssues(fieldValue, true)
    }
    return null
  }

  override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
    if (value is IssueIdFieldValue.IssueIdFieldValueImpl) {
      val fieldValue = value.fieldValue ?: return null
      // Runs the inverted query and scans its results for this issue, so the cost grows with the
      // number of issues linked to the value's issue.
      return getLinkedIssues(fieldValue, true).asSequence().any { it == issue }
    }
    return null
  }

  /**
   * With invert, an OUTWARD link becomes the prototype's INWARD directed link, and an INWARD link
   * becomes OUTWARD. Any other direction is used unchanged.
   */
  private fun getLinkedIssues(issue: XdIssue, invert: Boolean): XdQuery<XdIssue> {
    var directedLink = link
    // Inverted lookup follows the opposite direction of the same link prototype
    if (invert) when (directedLink.direction) {
      LinkDirection.OUTWARD -> directedLink = prototype.getDirectedLink(LinkDirection.INWARD)
      LinkDirection.INWARD -> directedLink = prototype.getDirectedLink(LinkDirection.OUTWARD)
      else -> {}
    }
    return issue.getLinkedIssues(directedLink)
  }

  private fun createAliases(): Iterable<FieldAlias> {
    // Only a non-empty localized name adds the default-locale alias.
    val linkHasTranslation: Boolean = !prototype.localizedName.isNullOrEmpty()
    val capitalizedRole = link.capitalizedRole

    // The capitalized role is always alias 0, usable for filtering and "has".
    val alias = FieldAlias(0, capitalizedRole, AliasFlag.FILTER, AliasFlag.HAS)

    if (linkHasTranslation) {
      // The flag is true for every direction except INWARD.
      val name: String = prototype.getRoleNameInDefaultLocale(link.direction != LinkDirection.INWARD)
      val originalNameAlias = FieldAlias(1, name.capitalize(), false, AliasFlag.FILTER, AliasFlag.HAS)
      return listOf(alias, originalNameAlias)
    }

    return listOf(alias)
  }
}
