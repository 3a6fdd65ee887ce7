/*
 * Keeps open event outputs per issue id and feeds them from the store's change listener.
 * createEventSourceTicket only registers a callback with eventSourceBus, and an IssueOutput joins
 * the issue's set when the bus invokes it. updatedAsync writes to the outputs and prunes closed
 * ones from the sets. Keys are only ever added to the map, so an issue's empty set stays.
 */
package jetbrains.youtrack.eventSource

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import javax.annotation.PostConstruct
import jetbrains.charisma.eventSource.omitEventNames
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.toXd
import org.glassfish.jersey.media.sse.EventOutput
import org.glassfish.jersey.media.sse.OutboundEvent
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Live updates of single issues. A ticket taken for an issue opens a stream on the event source bus; each time the
 * issue changes, every open stream of it whose owner may still read it gets an "issueChanged" event with the issue's
 * id. A stream that cannot be written is closed and dropped.
 */
@Component("issueListenerContainer")
class IssueListenerContainer : XdEntityListener<XdIssue>, SubscribedUsersAware {

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    /**
     * A CopyOnWriteArraySet lets updatedAsync remove from the set it is iterating, and lets ticket
     * callbacks add at the same time, without ConcurrentModificationException.
     */
    private val outputs = ConcurrentHashMap<EntityId, MutableSet<IssueOutput>>()

    @PostConstruct
    fun listen() {
        transientChangesMultiplexer.addListener(XdIssue, this)
    }

    /**
     * Captures the id rather than the entity for the later callback. The user becomes the stream
     * owner, whose access is checked on each event, not when the ticket is made.
     */
    fun createEventSourceTicket(issue: Entity, user: TransientEntity): String {
        val issueId = issue.id
        return eventSourceBus.createTicket { output, uriInfo, id ->
            outputs.computeIfAbsent(issueId) { CopyOnWriteArraySet() }.add(IssueOutput(output, id, uriInfo.omitEventNames, user))
        }
    }

    /**
     * Yields one entry per open stream, so a user with two open streams appears twice.
     */
    override val onlineUsers: Collection<XdUser>
        get() = outputs.values.flatten().filterNot { it.isClosed }.map { it.owner.toXd<XdUser>() }

    override fun updatedAsync(old: XdIssue, current: XdIssue) {
        val listening = outputs[current.entity.id] ?: return
        for (container in listening) {
            // Access is checked per event, so an owner who loses read rights stops getting events
            // while the stream itself stays open.
            if (!container.isClosed && current.isAccessible(Operation.READ, container.owner.toXd())) {
                val event = OutboundEvent.Builder().data(String::class.java, current.xdId)
                // An output with omitEventNames set gets unnamed data events carrying only the
                // issue's xdId.
                if (!container.omitEventNames) event.name("issueChanged")
                container.write(event.build()) { "Slow write of the issue ${current.xdId} to stream ${container.id}: $it ns" }
            }
            // This check runs after the write, so a stream whose write just failed is dropped in
            // the same pass.
            if (container.isClosed) listening.remove(container)
        }
    }

    private class IssueOutput(
        override val output: EventOutput,
        override val id: String,
        override val omitEventNames: Boolean,
        override val owner: TransientEntity
    ) : EventOutputContainer {
        override val isClosed: Boolean
            get() = output.isClosed

        /**
         * The timing covers failed writes too. An IOException closes the stream and is logged only
         * at debug level.
         */
        override fun write(event: OutboundEvent, log: (Long) -> Any) {
            val start = System.nanoTime()
            try {
                output.write(event)
            } catch (e: IOException) {
                liveUpdateLog.debug(e) { "Stream $id closed" }
                close()
            }
            val took = System.nanoTime() - start
            if (took > millisSlowWrite) liveUpdateLog.warn { log(took) }
        }

        override fun close() = output.close()
    }
}
