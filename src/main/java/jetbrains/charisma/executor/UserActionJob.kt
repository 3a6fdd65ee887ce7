/*
 * Wraps a plain lambda as a named LocalJob that runs it on execute.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.core.job.LocalJob

class UserActionJob(val actionName: String, private val action: () -> Unit) : LocalJob(actionName) {

    override fun execute() {
        action.invoke()
    }
}
