/*
 * Serves a server-sent events endpoint that accepts one-time tickets. createTicket stores a
 * callback under a random id, and a GET carrying that id removes the ticket, rejects it if it has
 * expired, and opens a counted output stream. Tickets sit in an insertion-ordered map guarded by a
 * lock. One counter is passed to every output and tracks how many streams are open.
 */
package jetbrains.charisma.eventSource

import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.get
import jetbrains.youtrack.gaprest.exception.LocalizedNotAuthorizedException
import kotlin.concurrent.withLock
import org.glassfish.jersey.media.sse.EventOutput
import org.glassfish.jersey.media.sse.SseFeature
import org.springframework.stereotype.Component

@Component
@Path("eventSourceBus")
@Produces(SseFeature.SERVER_SENT_EVENTS)
class EventSourceBusResource : Resource<Entity> {
    @Context
    private lateinit var args: UriInfo

    private val tickets: MutableMap<String, EventSourceTicket> = LinkedHashMap()
    private val lock = ReentrantLock()
    /**
     * Incremented when an output finishes its initializer, and decremented once when that output
     * closes or fails a write.
     */
    private val connections = AtomicLong()

    @GET
    fun events(): EventOutput {
        val id = args["ticket"]
        // Removing the ticket under the lock makes it single-use, so a second request with the
        // same id finds nothing and gets the invalid-ticket error.
        val ticket = lock.withLock { tickets.remove(id) }

        if (ticket != null) {
            // Tickets that were created but never redeemed are pruned only here, when some other
            // ticket is redeemed.
            removeUnusedTickets()

            // The ticket is already removed at this point, so a rejected expired ticket cannot be
            // retried.
            if (ticket.expired(System.currentTimeMillis()))
                throw LocalizedNotAuthorizedException("EventSource.expired_ticket_provided", id)

            return ticket.createOutput(args, connections)
        }

        throw LocalizedNotAuthorizedException("EventSource.invalid_ticket_provided", id)
    }

    fun createTicket(initializer: (EventOutput, UriInfo, String) -> Unit): String =
            EventSourceTicket(initializer).also {
                lock.withLock { tickets.put(it.id, it) }
            }.id

    fun hasConnections(): Boolean = connections.get() > 0L

    fun getConnectionsCount(): Long = connections.get()

    // Tickets are kept in creation order, so expired ones sit at the head of the map
    private fun removeUnusedTickets() {
        // The time is read before taking the lock, so a ticket that expires while the lock is
        // awaited stays until the next pruning.
        val now = System.currentTimeMillis()
        lock.withLock {
            val itr = tickets.entries.iterator()
            while (itr.hasNext()) {
                val ticket = itr.next().value
                if (!ticket.expired(now)) {
                    break
                }
                itr.remove()
            }
        }
    }
}
