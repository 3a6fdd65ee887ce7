/*
 * Describes one open server-sent-event stream: its output, the entity that owns it, its close
 * state, and write and close operations.
 */
package jetbrains.youtrack.eventSource

import jetbrains.exodus.database.TransientEntity

import org.glassfish.jersey.media.sse.EventOutput
import org.glassfish.jersey.media.sse.OutboundEvent

internal interface EventOutputContainer {
    val output: EventOutput
    /**
     * Implementations that do not override it get an empty id.
     */
    val id: String get() = ""
    val omitEventNames: Boolean
    val owner: TransientEntity

    val isClosed: Boolean

    fun write(event: OutboundEvent, log: (Long) -> Any)
    fun close()
}
