/*
 * Defines the contract for actions run on project deletion, with a default priority of 0, and
 * exposes the registry bean that runs them.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.spring.runtime.ServiceLocator

interface ProjectDeleteHandler {
    fun handleDelete(project: XdProject): Unit
    val priority: Int
        get() = 0
}

val projectDeleteHandlers: ProjectDeleteHandlers
    get() = ServiceLocator.getBean("projectDeleteHandlers") as ProjectDeleteHandlers
