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

// Expects processed entities to drop out of the query, so each batch is taken from the start.
inline fun <T : XdEntity> XdQuery<T>.processInBatchesReducingSequence(
        message: String? = null,
        batchSize: Int = 100,
        noinline log: ((Int) -> Unit)? = null,
        crossinline call: (T) -> Unit
) {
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

        // Logs after each non-empty batch, and once with 0 if the query was empty from the start.
        if (goOn || processed == 0) {
            if (message != null) {
                // Only the first "%d" gets the count.
                val msg = message.replaceFirst("%d", "$processed")
                RefactoringUtil.logger.info(msg)
            } else if (log != null) {
                log(processed)
            }
        }
    }
}

inline fun <T : XdEntity> XdQuery<T>.processInBatches(
        message: String? = null,
        batchSize: Int = 100,
        crossinline call: (T) -> Unit
) {
    var goOn = true
    var skip = 0

    while (goOn) {
        goOn = false
        // skip counts items already passed to call, so this assumes call does not change which
        // entities the query returns or their order.
        for (value in this.drop(skip).take(batchSize).toList()) {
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

inline fun <T> Iterable<T>.processInBatches(
        message: String? = null,
        batchSize: Int = 100,
        crossinline call: (T) -> Unit
) {
    var goOn = true
    var skip = 0

    while (goOn) {
        goOn = false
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
        beforeTransaction: (() -> Unit)? = null,
        afterTransaction: ((Int) -> Unit)? = null,
        crossinline call: (T) -> Unit
) {
    var processed = 0
    // Splits into fixed-size chunks, for example 250 items with chunkSize 100 give 100, 100 and
    // 50. chunkSize must be positive.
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
            // Runs even when a chunk fails, and then gets only the count of earlier completed
            // chunks. The exception still propagates, so no later chunks run.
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
        // Flushes inside runWith so the pending changes are saved while the rule engine, issue
        // updates and duplicate service are still disabled.
        flush()
    }
}
