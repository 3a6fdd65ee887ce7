/*
 * Checks disk space before workflows run on an issue, but only when the issue is newly created.
 * Saving changes to an existing issue never triggers the check.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.workflow.configuration.BeforeWorkflowListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component
class NewIssueDiskSpaceChecker : BeforeWorkflowListener {
    override fun onBeforeWorkflowExecuted(issue: Entity) {
        if (issue.toXd<XdIssue>().isNew) {
            CharismaLicenseChecker.checkIsEnoughDiskSpace()
        }
    }
}
