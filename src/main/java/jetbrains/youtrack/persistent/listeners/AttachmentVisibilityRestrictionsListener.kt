/*
 * Rejects setting a restricted visibility on an issue attachment when the license carries the
 * BAN_GUEST_FORBIDDEN flag. The add and update hooks both pass the entity to one check. That check
 * runs before constraints, so the validation exception it throws aborts the change.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.ring.license.LicenseFlag
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.persistent.XdIssueAttachment
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
open class AttachmentVisibilityRestrictionsListener : GlobalXdListener<XdIssueAttachment>() {
    override fun addedSyncBeforeConstraints(added: XdIssueAttachment) {
        checkVisibility(added)
    }

    override fun updatedSyncBeforeConstraints(old: XdIssueAttachment, current: XdIssueAttachment) {
        checkVisibility(current)
    }

    private fun checkVisibility(comment: XdIssueAttachment) {
        if (CharismaLicenseChecker.checkFlag(LicenseFlag.BAN_GUEST_FORBIDDEN)) {

            // Fails when permittedUser changed in this session and is non-empty, or when
            // permittedGroup changed, is non-empty and holds no group marked allUsersGroup.
            // Because && binds tighter than ||, the three group conditions form one term.
            if (comment.hasChanges(XdIssueAttachment::permittedUser) && !comment.permittedUser.isEmpty ||
                    comment.hasChanges(XdIssueAttachment::permittedGroup) && !comment.permittedGroup.isEmpty &&
                    !comment.permittedGroup.asSequence().any { it.allUsersGroup }) {

                val message = localizer.localizedMsg("IssueAttachment.You_can_t_set_permitted_group_to_attachment_due_to_license_restrictions")
                throw ConstraintsValidationException(UserConstraintValidationException(message))
            }
        }
    }
}
