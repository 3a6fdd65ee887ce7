package jetbrains.youtrack.eventSource

import java.net.URI
import jetbrains.charisma.eventSource.EventSourceBusResource
import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistent.asIssue
import jetbrains.charisma.persistent.issueListenerContainer
import jetbrains.youtrack.gaprest.exception.LocalizedNotAuthorizedException
import org.glassfish.jersey.internal.MapPropertiesDelegate
import org.glassfish.jersey.media.sse.EventOutput
import org.glassfish.jersey.media.sse.OutboundEvent
import org.glassfish.jersey.server.ChunkedOutput
import org.glassfish.jersey.server.ContainerRequest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class IssueLiveUpdatesTest {
    /**
     * Opens the stream of [ticket] as a client's `GET eventSourceBus?ticket=` does.
     */
    private fun open(ticket: String): EventOutput {
        val uriInfo = ContainerRequest(URI("http://localhost/api/"), URI("http://localhost/api/eventSourceBus?ticket=$ticket"), "GET", null, MapPropertiesDelegate(), null).uriInfo
        EventSourceBusResource::class.java.getDeclaredField("args").apply { isAccessible = true }.set(eventSourceBus, uriInfo)
        return eventSourceBus.events()
    }

    @Test
    fun `the stream opened with an issue's ticket gets the issue's changes`() {
        TestStart.started
        val issue = TestStart.asUser("root") { TestStart.newIssue(TestStart.newProject("Live", "LIVE"), "watched") }
        val ticket = TestStart.asUser("root") { issue.entity.asIssue.sseSubscription.ticket }
        val stream = open(ticket)
        assertEquals(listOf("root"), TestStart.asUser("root") { issueListenerContainer.onlineUsers.map { it.login } })
        TestStart.asUser("root") { issue.summary = "changed" }
        @Suppress("UNCHECKED_CAST")
        val sent = ChunkedOutput::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(stream) as Collection<OutboundEvent>
        assertEquals(listOf("issueChanged" to issue.xdId), sent.map { it.name to it.data })
        assertThrows<LocalizedNotAuthorizedException> { open(ticket) }
    }
}
