/*
 * Copies a project's general settings onto a clone target: its type, mail sender and reply-to
 * addresses, email delimiter options, icon, field sorting flag and visibility groups. Scalar
 * settings are overwritten, while the relevant visibility groups are appended to whatever the
 * target already has.
 */
package jetbrains.youtrack.project

import jetbrains.youtrack.api.notifications.emailDelimiter
import jetbrains.youtrack.api.notifications.useEmailDelimiter
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.fromEmail
import jetbrains.youtrack.persistent.fromPersonal
import jetbrains.youtrack.persistent.icon
import jetbrains.youtrack.persistent.replyToEmail
import kotlinx.dnq.query.addAll
import org.springframework.stereotype.Component

@Component
class GeneralSettingsProjectCloneHandler : ProjectCloneHandler {
    override fun clone(source: XdProject, target: XdProject) {
        target.type = source.type

        target.fromEmail = source.fromEmail
        target.fromPersonal = source.fromPersonal
        target.replyToEmail = source.replyToEmail
        target.useEmailDelimiter = source.useEmailDelimiter
        target.emailDelimiter = source.emailDelimiter
        target.icon = source.icon
        target.fieldsSorted = source.fieldsSorted

        target.defaultVisibilityGroup = source.defaultVisibilityGroup
        // addAll merges rather than replaces, so groups already on the target stay and the result
        // is their union with the source's groups.
        target.relevantVisibilityGroups.addAll(source.relevantVisibilityGroups)
    }

    override val prerequisites: ProjectCloneHandler.Prerequisites
        get() = ProjectCloneHandler.Prerequisites.NONE
}
