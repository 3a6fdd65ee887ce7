package jetbrains.youtrack.api.commands

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.spring.runtime.ServiceLocator

interface CommandService {
    /**
     * The commands that give a new issue the field values of the given one.
     */
    fun createCommandFromIssue(issue: XdIssue): Iterable<String>
}

val commandService: CommandService
    get() = ServiceLocator.getBean("commandService") as CommandService
