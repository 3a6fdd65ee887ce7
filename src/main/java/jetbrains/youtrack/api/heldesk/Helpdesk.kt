package jetbrains.youtrack.api.heldesk

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * The origins of pages that may embed the helpdesk forms.
 */
interface HelpdeskFormOriginsProvider {
    val helpdeskFormAllowedOrigins: Set<String>
}

interface ProjectReportersProvider {
    /**
     * Whether the user is a reporter (a customer) of the helpdesk project.
     */
    fun isReporter(user: XdUser, project: XdProject?): Boolean
}

val projectReportersProvider: ProjectReportersProvider
    get() = ServiceLocator.getBean("projectReportersProvider") as ProjectReportersProvider
