/*
 * Walks every search request in batches of 1000 and sorts out two faulty kinds: lost ones, whose
 * owner points at no search request, and abandoned ones, whose owner points at a different request
 * or whose owner can't be read. Both lists are filled inside the first transaction and used after
 * it closes. Lost requests are then relinked to their owner in one transaction. Abandoned ones are
 * deleted, each in its own transaction, and only then is the refactoring marked applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.persistent.XdSearchRequest
import kotlinx.dnq.RequiredPropertyUndefinedException
import mu.KLogging

class RefactoringCleanUpSearchRequests : XdRefactoring() {
    companion object : KLogging() {
        const val HEADER = "Clean up of search requests"
    }

    override fun requireTnx() = false

    override fun apply() {
        val abandonedRequests = ArrayList<XdSearchRequest>()
        val lostRequests = ArrayList<XdSearchRequest>()

        transactional {
            processInBatches(XdSearchRequest.all(), "$HEADER: Revised %d search requests", 1000) { request ->
                try {
                    val owner = request.owner
                    val ownerActualRequest = owner.searchRequest
                    if (ownerActualRequest == null) {
                        lostRequests.add(request)
                    } else if (ownerActualRequest != request) {
                        abandonedRequests.add(request)
                    }
                } catch (e: RequiredPropertyUndefinedException) {
                    // A request whose required owner property is undefined has no owner to fix it
                    // through, so it is deleted like an abandoned one.
                    abandonedRequests.add(request)
                }
            }
        }
        transactional {
            for (request in lostRequests) {
                // After this, owner.searchRequest points back at the request, so the owner and the
                // request agree.
                request.owner.searchRequest = request
            }
        }
        logger.info("$HEADER: Corrected ${lostRequests.size} lost search requests: owner doesn't refer to any search request")
        for (request in abandonedRequests) {
            // Deleting in separate transactions means one failing delete doesn't roll back the
            // others.
            transactional {
                request.delete()
            }
        }
        logger.info("$HEADER: Removed ${abandonedRequests.size} abandoned search requests: owner refers ot the different search request")
        transactional {
            markApplied()
        }
    }
}
