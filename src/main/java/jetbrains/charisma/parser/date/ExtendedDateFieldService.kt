/*
 * Extends the date field service with period lookups, per-issue date values and localized format
 * text.
 */
package jetbrains.charisma.parser.date

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery

interface ExtendedDateFieldService : DateFieldService {

    /**
     * filterBy receives each DatePeriod with the issue query and returns the query narrowed to
     * that period.
     */
    fun findDatePeriodFieldValues(issues: XdQuery<XdIssue>, filterBy: (DatePeriod, XdQuery<XdIssue>) -> XdQuery<XdIssue>): Iterable<IFieldValue<*>>

    fun getValue(issue: XdIssue, field: IField): Long?

    fun getLocalizedFormatPresentation(format: String): String
}
