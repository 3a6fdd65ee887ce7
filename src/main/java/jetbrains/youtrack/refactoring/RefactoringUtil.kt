/*
 * Drives refactoring work in repeated packs: a unit function gets a pack size and returns how many
 * items it handled, and each loop stops when it returns 0. After each pack the loops log the
 * running total, the rate per second and an estimated finish time formatted with Joda-Time.
 */
package jetbrains.youtrack.refactoring

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.transactional
import mu.KLogging
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

object RefactoringUtil : KLogging() {

    fun doUnit(message: String, unit: (Int) -> Int,
               refactoringName: String) {
        // A total of -1 skips the estimate, so the logged finish time is just the current time.
        doUnit(message, -1, unit, refactoringName)
    }

    /**
     * Runs each pack of the unit in its own transaction until the unit processes nothing.
     */
    fun doUnitTransactionalNew(message: String, total: Int, unit: (Int) -> Int,
               refactoringName: String, packSize : Int) {
        var totalProcessed = 0
        while (true) {
            val start = System.currentTimeMillis()
            var unitProcessed = 0

            transactional(true) {
                unitProcessed = unit(packSize)
            }

            if (unitProcessed == 0) {
                break
            }
            totalProcessed += unitProcessed
            // This gives items per millisecond, and the log multiplies it by 1000 to get items per
            // second; for example, 500 items in 250 ms gives 2.0, logged as 2000.
            val speedInMs = unitProcessed.toFloat() / (System.currentTimeMillis() - start)
            var estimatedFinish = System.currentTimeMillis()
            if (total > 0) {
                val left = total - totalProcessed
                // With a total of 10,000, 2,000 done and a rate of 2.0, left is 8,000 and the
                // finish is 4,000 ms from now.
                estimatedFinish += (left / speedInMs).toLong()
            }
            // The message takes the running total, the rate per second and the finish time as its
            // three format arguments, in that order.
            logger.info(String.format(refactoringName + ": " + message, totalProcessed,
                    speedInMs * 1000, DateTimeFormat.fullDateTime().print(DateTime(estimatedFinish, DateTimeZone.getDefault()))))
        }
    }

    fun doUnit(message: String, total: Int, unit: (Int) -> Int, refactoringName: String) {
        var totalProcessed = 0
        while (true) {
            val start = System.currentTimeMillis()
            // Packs are fixed at 100 here, and flush is called after each non-empty pack before
            // the next call.
            val processed = unit(100)
            if (processed == 0) {
                break
            }
            flush()
            totalProcessed += processed
            val speedInMs = processed.toFloat() / (System.currentTimeMillis() - start)
            var estimatedFinish = System.currentTimeMillis()
            if (total > 0) {
                val left = total - totalProcessed
                estimatedFinish = System.currentTimeMillis() + (left / speedInMs).toLong()
            }
            logger.info(refactoringName + ": " + String.format(message, totalProcessed,
                    speedInMs * 1000, DateTimeFormat.fullDateTime().print(DateTime(estimatedFinish, DateTimeZone.getDefault()))))
        }
    }

    // Expects processed entities to drop out of the iterable, so each batch is taken from its start.
    fun processInBatchesReducingSequence(message: String, entities: Iterable<Entity>, call: (Entity) -> Unit, batchSize: Int) {
        var processed = 0
        do {
            val batch = entities.take(batchSize)
            batch.forEach(call)
            flush()
            processed += batch.size
            // Logs after each non-empty batch, and once with 0 if nothing was there from the start.
            if (batch.isNotEmpty() || processed == 0) logger.info(message.replaceFirst("%d", "$processed"))
        } while (batch.isNotEmpty())
    }
}
