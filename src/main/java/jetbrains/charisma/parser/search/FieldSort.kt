/*
 * Sorts a query of entities by one search field in a given direction, handing the work to the
 * field's filter for the entity type. It also renders that direction as query text.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.LiteralUtils
import jetbrains.youtrack.api.parser.SortProperty

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery

class FieldSort<T : XdEntity>(entityType: XdEntityType<out T>, val field: IField, val sortDirection: Boolean?, val isReadOnly: Boolean = false) : SortProperty<T> {
  val entityType: XdEntityType<T> = entityType as XdEntityType<T>

  override fun sort(issues: XdQuery<out T>, context: ISearchContext): XdQuery<T> {
    val filter = field.getFilter<T>(entityType)
    if (filter != null) {
      // If there is no filter, or the filter returns null, the query comes back unsorted.
      return filter.sort(issues, sortDirection) ?: issues as XdQuery<T>
    }
    return issues as XdQuery<T>
  }

  /**
   * A null direction gives an empty string; otherwise the result is a space followed by the
   * ascending or descending literal.
   */
  fun getSortDirectionString(): String = if (sortDirection != null) " " + (if (sortDirection) LiteralUtils.getAsc()
  else LiteralUtils.getDesc()) else ""

  override fun hashCode(): Int = field.presentation.hashCode()

  /**
   * entityType and isReadOnly play no part in equality.
   */
  override fun equals(other: Any?): Boolean {
    val that = other as? FieldSort<*>
    return that != null && that.field == field && that.sortDirection == sortDirection
  }

}
