package jetbrains.charisma.persistent

import jetbrains.exodus.core.execution.Job
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.principalManager

/**
 * A background job that runs in a transaction on behalf of the user who was signed in when it was made.
 */
abstract class TransactionalImpersonatingJob : Job() {

    private val user = loggedInUserOrNull

    abstract fun doExecute()

    override fun execute() {
        principalManager.setTemporaryServerPrincipal(user)
        try {
            transactional { doExecute() }
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
        }
    }
}
