package jetbrains.charisma.persistent

import jetbrains.youtrack.api.events.eventService
import jetbrains.youtrack.gaprest.RestInternal

import kotlinx.dnq.XdEntity

/**
 * Interface for providing audit-trail of any entity.
 *
 * Note: Use [Transaction] if possible instead of accessing events directly
 * from this interface, because particular implementation of [Transaction]
 * can return something other than events.
 */
interface TransactionTracking {
    val xdEntity: XdEntity

    /**
     * Null when the entity has no recorded event. Otherwise it reflects only the most recent
     * event.
     */
    @RestInternal
    val transaction: Transaction?
        get() = eventService.getLastEvent(xdEntity)?.let {
            Transaction(
                EventBasedTransactionDto(
                    it
                )
            )
        }
}
