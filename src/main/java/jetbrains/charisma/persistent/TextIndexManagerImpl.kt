package jetbrains.charisma.persistent

import java.util.concurrent.atomic.AtomicLong

import jetbrains.youtrack.api.textindex.TextIndexManager

import mu.KLogging

import org.springframework.stereotype.Component

/**
 * The index stamp and the suspended flag of the text index. No full-text index is kept: nothing is indexed, so
 * nothing waits for the stamps.
 */
@Component("textIndexManager")
class TextIndexManagerImpl : TextIndexManager {
    companion object : KLogging()

    // Never below the clock, so a stamp stays newer than every stamp stored before a restart.
    private val updatedTs = AtomicLong()

    @Volatile
    override var suspended: Boolean = false
        private set

    // No index is kept on disk.
    override val storeSize: Long
        get() = 0L

    override fun incUpdatedTs(): Long = updatedTs.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }

    override fun suspend() {
        suspended = true
        logger.debug { "Text indexing suspended" }
    }

    override fun resume() {
        suspended = false
        logger.debug { "Text indexing resumed" }
    }
}
