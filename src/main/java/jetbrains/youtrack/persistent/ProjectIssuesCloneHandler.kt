/*
 * Copies a template project's issues into the target during project cloning, as a CONTENT-stage
 * handler. Deleted issues and drafts (any issue with a draftOwner) are skipped. The rest are
 * cloned in batches, with a progress message that carries a %d count.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.main.projectCloneHandlers
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.project.ProjectCloneHandler
import jetbrains.youtrack.refactoring.processInBatches

import kotlinx.dnq.query.filter

import org.springframework.stereotype.Service

@Service
class ProjectIssuesCloneHandler : ProjectCloneHandler {
    override val prerequisites: ProjectCloneHandler.Prerequisites
        get() = ProjectCloneHandler.Prerequisites.CONTENT

    override fun clone(source: XdProject, target: XdProject) {
        source.issues
            .filter { it.deleted.eq(false) and it.draftOwner.eq(null) }
            .processInBatches(
                "Cloning issues from template project. %d "
            ) { issue ->
                val cloned = issue.clone(target)
                // The clone-to-source pairing is recorded only when a clone context exists;
                // otherwise it is skipped.
                projectCloneHandlers.projectCloneContext?.storeClonePrototype(cloned, issue)
            }
    }
}
