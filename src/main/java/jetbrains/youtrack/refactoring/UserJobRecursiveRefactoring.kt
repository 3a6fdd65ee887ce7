package jetbrains.youtrack.refactoring

import jetbrains.youtrack.api.scheduling.maintenanceJobContainer
import jetbrains.youtrack.core.transactional

/**
 * A refactoring done in the background, batch by batch, after the start: the first batch runs
 * after the initial delay, each next one after the recursive delay, until shouldStop. Delays and
 * batch size can be set by the system properties named by the keys. Only then is it marked
 * applied, so an interrupted one starts again from initCursor at the next start.
 */
abstract class UserJobRecursiveRefactoring : XdRefactoring() {

    open val defaultBatchSize: Long = 100
    open val defaultInitialDelay: Long = 0
    open val defaultRecursiveDelay: Long = 0

    abstract val keyNameInitialDelay: String
    abstract val keyNameRecursiveDelay: String
    abstract val keyNameBatchSize: String

    abstract fun initCursor(): Long

    /**
     * Processes one batch from the cursor and returns the next cursor.
     */
    abstract fun doAction(cursor: Long, batchSize: Long): Long

    open fun shouldStop(newCursor: Long, oldCursor: Long) = newCursor == oldCursor

    override fun requireTnx() = false

    override fun apply() {
        submit(initCursor(), java.lang.Long.getLong(keyNameInitialDelay, defaultInitialDelay))
    }

    private fun submit(cursor: Long, delay: Long) {
        maintenanceJobContainer.submitJobIfAbsent(name, delay) {
            val newCursor = doAction(cursor, java.lang.Long.getLong(keyNameBatchSize, defaultBatchSize))
            if (shouldStop(newCursor, cursor)) {
                transactional { markApplied() }
            } else {
                submit(newCursor, java.lang.Long.getLong(keyNameRecursiveDelay, defaultRecursiveDelay))
            }
        }
    }
}
