package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.api.heldesk.ProjectReportersProvider
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Component

/**
 * In a helpdesk project, everyone outside the project's team is a reporter; other projects have none.
 */
@Component("projectReportersProvider")
class ProjectReportersProviderImpl : ProjectReportersProvider {
    override fun isReporter(user: XdUser, project: XdProject?): Boolean =
            project != null && project.type == XdProjectType.HELPDESK && !user.isInGroup(project.team)
}
