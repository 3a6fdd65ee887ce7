/*
 * Copies a project's general settings from a source project onto a target during project cloning:
 * sender and reply-to email, icon, field sorting and visibility groups.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.addAll
import org.springframework.stereotype.Component

@Component
class GeneralSettingsProjectCloneHandler : ProjectCloneHandler {

    override val prerequisites: ProjectCloneHandler.Prerequisites = ProjectCloneHandler.Prerequisites.NONE

    override fun clone(source: XdProject, target: XdProject) {
        target.fromEmail = source.fromEmail
        target.fromPersonal = source.fromPersonal
        target.replyToEmail = source.replyToEmail
        target.icon = source.icon
        target.fieldsSorted = source.fieldsSorted
        target.defaultVisibilityGroup = source.defaultVisibilityGroup
        // addAll adds the source groups to the target's existing ones instead of replacing them,
        // so groups already on the target stay.
        target.relevantVisibilityGroups.addAll(source.relevantVisibilityGroups)
    }
}
