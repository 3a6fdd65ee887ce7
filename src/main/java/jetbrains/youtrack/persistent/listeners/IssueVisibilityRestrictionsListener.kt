/*
 * Rejects issue visibility restrictions that the license does not allow. The same check runs on
 * both sides of workflow execution, so restrictions set by the user and restrictions added by a
 * workflow are both caught. Each hook turns the raw entity into an issue and passes it to the
 * shared check, which throws a constraints exception when the rule is broken.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.ring.license.LicenseFlag
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.api.workflow.configuration.AfterWorkflowListener
import jetbrains.youtrack.api.workflow.configuration.BeforeWorkflowListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.toXd
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class IssueVisibilityRestrictionsListener : BeforeWorkflowListener, AfterWorkflowListener {
    override fun onBeforeWorkflowExecuted(issue: Entity) {
        checkVisibility(issue.toXd())
    }

    /**
     * Repeating the check here catches a restriction that a workflow set after the first check had
     * passed.
     */
    override fun onAfterWorkflowExecuted(issue: Entity) {
        checkVisibility(issue.toXd())
    }

    // Under this license flag an issue may only be restricted to the all-users group
    private fun checkVisibility(issue: XdIssue) {
        if (CharismaLicenseChecker.checkFlag(LicenseFlag.BAN_GUEST_FORBIDDEN)) {
            // Only restrictions changed in the current transaction are looked at, and clearing one
            // to empty always passes. Any permitted user fails. A group set fails only if it
            // contains no all-users group: {Developers} throws, while {All Users, Developers}
            // passes.
            if ((issue hasChanges XdIssue::permittedUser && !issue.permittedUser.isEmpty) ||
                    (issue hasChanges XdIssue::permittedGroup && !issue.permittedGroup.isEmpty &&
                            !issue.permittedGroup.asSequence().any { it.allUsersGroup })) {

                // The localized message is wrapped as a user-level constraint violation inside the
                // exception that is thrown.
                throw ConstraintsValidationException(
                        UserConstraintValidationException(localizer.localizedMsg("Issue.You_can_t_set_permitted_group_to_issue_due_to_license_restrictions"))
                )
            }
        }
    }
}
