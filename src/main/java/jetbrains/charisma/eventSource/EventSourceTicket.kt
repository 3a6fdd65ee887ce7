/*
 * Pairs a random token with a deadline 30 seconds after creation and a callback that fills the
 * stream once the ticket is redeemed.
 */
package jetbrains.charisma.eventSource

import java.util.concurrent.atomic.AtomicLong
import javax.ws.rs.core.UriInfo
import org.glassfish.jersey.media.sse.EventOutput

class EventSourceTicket(val initializer: (EventOutput, UriInfo, String) -> Unit, val id: String = rng.nextToken(), val expires: Long = System.currentTimeMillis() + 30000) {
    fun expired(now: Long) = expires < now

    fun createOutput(uriInfo: UriInfo, counter: AtomicLong): EventOutput =
            TrackedEventOutput(counter).also {
                initializer(it, uriInfo, id)
                // The counter goes up only after the initializer returns, so an initializer that
                // throws leaves the count unchanged.
                it.afterInit()
            }
}
