/*
 * Rejects an issue update that raises its attachment count above
 * XdBaseAttachment.MAX_ATTACHMENTS_PER_DOCUMENT. It runs synchronously before constraints are
 * checked, and throws a localized constraint error bound to the attachments field.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.persistent.project.FieldRelatedUserConstraintValidationException
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdBaseAttachment
import jetbrains.youtrack.persistent.attachments
import kotlinx.dnq.query.size
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class IssueAttachmentsCountListener : SelfRegisteredXdListener<XdIssue>() {
    override fun updatedSyncBeforeConstraints(old: XdIssue, current: XdIssue) {
        if (current.hasChanges(XdIssue::attachments)) {
            // Only growth is checked, so an issue already over the limit can still lose
            // attachments. With a limit of N, going from N to N+1 throws, but going from N+2 to
            // N+1 passes.
            if (current.attachments.size() > old.attachments.size()) {
                if (current.attachments.size() > XdBaseAttachment.MAX_ATTACHMENTS_PER_DOCUMENT) {
                    throw ConstraintsValidationException(FieldRelatedUserConstraintValidationException(
                            localizer.localizedMsg("IssueAttachments.max_attachments_count", XdBaseAttachment.MAX_ATTACHMENTS_PER_DOCUMENT),
                            XdIssue::attachments.name)
                    )
                }
            }
        }
    }
}
