/*
 * Defines one-off start-up data migrations and the helpers they use to walk large data sets.
 * Subclasses override shouldApply and apply. applyAll checks and runs each due refactoring in a
 * container, in a transaction unless requireTnx is false. The helpers process a query, iterable or
 * list in batches, flushing or opening a transaction per batch and reporting running counts.
 * applySilently runs an action under the four markers it passes to runWith and then flushes.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistent.systemApplyEventMarker
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.issueUpdateDisabled
import jetbrains.youtrack.service.issueDuplicateServiceDisabled
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import jetbrains.youtrack.persistent.XdApplicationMetaData
import mu.KLogging

/**
 * A change to stored data made once, at start-up. shouldApply tells whether it is still due; a
 * refactoring that is done calls markApplied, which records its name as applied.
 */
abstract class XdRefactoring {

    /**
     * The name the refactoring is recorded under: its class name unless it keeps an older one.
     */
    open val name: String get() = javaClass.name

    /**
     * When this returns false, applyAll calls apply(meta) outside any transaction, so the
     * refactoring has to open its own.
     */
    open fun requireTnx(): Boolean = true

    open fun shouldApply(): Boolean = !XdApplicationMetaData.refactoringApplied(name)

    /**
     * applyAll calls this overload; by default it ignores meta and defers to the no-argument form,
     * as apply(meta) does below.
     */
    open fun shouldApply(meta: XdApplicationMetaData): Boolean = shouldApply()

    open fun apply() {}

    open fun apply(meta: XdApplicationMetaData) = apply()

    /**
     * applyAll never calls this, so apply must call it, or shouldApply stays true and the
     * refactoring runs again at the next start.
     */
    fun markApplied() = XdApplicationMetaData.saveAsAppliedRefactoring(name)

    fun <T : XdEntity> processInBatches(query: XdQuery<T>, message: String? = null, batchSize: Int = 100, call: (T) -> Unit) =
        query.processInBatches(message, batchSize, call)

    fun doUnit(message: String, total: Int = -1, unit: (Int) -> Int) = RefactoringUtil.doUnit(message, total, unit, name)

    companion object : KLogging() {

        /**
         * Applies the due refactorings of the container's lists, list by list in priority order
         * and in list order within each list. A failing refactoring is logged and stays due.
         */
        fun applyAll(container: RefactoringContainer) {
            logger.info { "Applying ${container.name}" }
            // sortedBy is stable, so lists of equal priority keep their container order before
            // being flattened into one run.
            container.refactoringLists.sortedBy { it.priority }.flatMap { it.refactorings }.forEach { refactoring ->
                try {
                    // Metadata is reread in its own transaction for each refactoring, so it
                    // reflects any markApplied made by the ones before it.
                    val meta = transactional { XdApplicationMetaData.get() }
                    if (transactional { refactoring.shouldApply(meta) }) {
                        logger.info { "Applying refactoring ${refactoring.name}" }
                        if (refactoring.requireTnx()) {
                            transactional { refactoring.apply(meta) }
                        } else {
                            refactoring.apply(meta)
                        }
                    }
                } catch (t: Throwable) {
                    // Catching Throwable lets the remaining refactorings run; a failure before
                    // markApplied leaves this one due.
                    logger.error(t) { "Refactoring ${refactoring.name} failed" }
                }
            }
        }
    }
}

// Expects processed entities to drop out of the query, so each batch is taken from the start.
inline fun <T : XdEntity> XdQuery<T>.processInBatchesReducingSequence(
        message: String? = null,
        batchSize: Int = 100,
        noinline log: ((Int) -> Unit)? = null,
        crossinline call: (T) -> Unit
) {
    // The loop runs until a pass returns nothing; for example, 250 matches with a batch size of
    // 100 give passes of 100, 100, 50 and 0, logging 100, 200 and 250.
    var goOn = true
    var processed = 0

    while (goOn) {
        goOn = false
        for (value in this.take(batchSize).toList()) {
            goOn = true
            call(value)
            processed++
        }

        flush()

        // The final empty pass logs only when nothing was processed at all, so an empty query
        // reports 0 once.
        if (goOn || processed == 0) {
            if (message != null) {
                // Only the first "%d" is replaced with the running total; the message is not
                // passed to String.format.
                val msg = message.replaceFirst("%d", "$processed")
                RefactoringUtil.logger.info(msg)
            } else if (log != null) {
                log(processed)
            }
        }
    }
}

/**
 * Pages with drop(skip), where skip is the running total, so this suits queries whose results stay
 * the same while they are processed.
 */
inline fun <T : XdEntity> XdQuery<T>.processInBatches(
        message: String? = null,
        batchSize: Int = 100,
        crossinline call: (T) -> Unit
) {
    var goOn = true
    var skip = 0

    while (goOn) {
        goOn = false
        for (value in this.drop(skip).take(batchSize).toList()) {
            goOn = true
            skip++
            call(value)
        }

        // Writes each batch's changes before the next page is read.
        flush()

        if (message != null && (goOn || skip == 0)) {
            // String.format receives the running total, so the message needs a placeholder that
            // accepts an Int.
            RefactoringUtil.logger.info(message.format(skip))
        }
    }
}

inline fun <T> Iterable<T>.processInBatches(
        message: String? = null,
        batchSize: Int = 100,
        crossinline call: (T) -> Unit
) {
    var goOn = true
    var skip = 0

    while (goOn) {
        goOn = false
        // drop walks the iterable from the start on every batch.
        for (value in this.drop(skip).take(batchSize)) {
            goOn = true
            skip++
            call(value)
        }

        flush()

        if (message != null && (goOn || skip == 0)) {
            RefactoringUtil.logger.info(message.format(skip))
        }
    }
}

inline fun <T> List<T>.processInTransactionalBatches(
        batchSize: Int = 100,
        noinline log: ((Int) -> Unit)? = null,
        crossinline call: (T) -> Unit
) {
    var goOn = true
    var skip = 0

    while (goOn) {
        goOn = false

        // Each batch commits in its own transaction; goOn and skip are updated inside the lambda
        // so the loop can see them.
        transactional {
            for (value in this.drop(skip).take(batchSize)) {
                goOn = true
                skip++
                call(value)
            }
        }

        if (log != null && (goOn || skip == 0)) {
            log(skip)
        }
    }
}

inline fun <T> List<T>.processInTransactionalChunks(
        chunkSize: Int = 100,
        noinline beforeTransaction: (() -> Unit)? = null,
        noinline afterTransaction: ((Int) -> Unit)? = null,
        crossinline call: (T) -> Unit
) {
    var processed = 0
    // chunked yields pieces of chunkSize items, with the last one possibly shorter: 250 items give
    // chunks of 100, 100 and 50.
    for (chunk in this.asSequence().chunked(chunkSize)) {
        try {
            beforeTransaction?.invoke()
            transactional {
                for (value in chunk) {
                    call(value)
                }
            }
            processed += chunk.size
        } finally {
            // Runs even when a chunk throws, reporting only the chunks already counted; the
            // exception then stops the remaining chunks.
            afterTransaction?.invoke(processed)
        }
    }
}

fun applySilently(action: () -> Unit) {
    runWith(
            ruleEngineDisabled,
            systemApplyEventMarker,
            issueUpdateDisabled,
            issueDuplicateServiceDisabled
    ) {
        action()
        // Flushing inside runWith writes the changes while the markers are still in effect.
        flush()
    }
}

/**
 * Changes the entity the way a data migration does: silently, as applySilently tells.
 */
fun <T : XdEntity> T.refactor(action: T.() -> Unit) = applySilently { action() }
