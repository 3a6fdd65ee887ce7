/*
 * Spring bean named "sortOrderReseter" that converts a raw entity to an XdIssueFolder and calls
 * its resetOrder. The `as` cast throws ClassCastException for any other entity type.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.smartui.filter.SortOrderReseter
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

import kotlinx.dnq.toXd

import org.springframework.stereotype.Component

@Component("sortOrderReseter")
class SortOrderReseterImpl : SortOrderReseter {
    override fun resetSortOrder(folder: Entity) = (folder.toXd() as XdIssueFolder).resetOrder()
}
