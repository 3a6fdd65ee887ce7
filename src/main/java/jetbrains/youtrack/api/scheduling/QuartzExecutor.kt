package jetbrains.youtrack.api.scheduling

import java.util.concurrent.Executor

/**
 * Runs commands on the scheduler's threads in a transaction; executeInPlace runs on the calling
 * thread, executeNonTransactional without a transaction.
 */
interface QuartzExecutor : Executor {
    fun executeInPlace(command: () -> Unit)

    fun executeNonTransactional(command: () -> Unit)
}
