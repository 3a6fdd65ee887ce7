/*
 * Constraint for a property of XdIssue that uses requireIf with XdIssueNotDraftCondition. The
 * property becomes required for non-draft issues, and this constraint does not require it on
 * drafts.
 */
package jetbrains.youtrack.persistent

import kotlinx.dnq.simple.PropertyConstraintBuilder
import kotlinx.dnq.simple.requireIf
import jetbrains.youtrack.core.persistent.issue.XdIssue

object XdIssueRequiredForNonDrafts : (PropertyConstraintBuilder<XdIssue, *>) -> Unit {
    override fun invoke(builder: PropertyConstraintBuilder<XdIssue, *>) {
        builder.requireIf(predicate = XdIssueNotDraftCondition)
    }
}
