/*
 * Tests the server-sent event stream of an issue. A ticket read from the issue's sseSubscription
 * field opens one stream over HTTP. A second stream is then opened directly on the shared
 * eventSourceBus, and it must receive an issueChanged event when the issue's summary changes. The
 * open helper sets the resource's private args field by reflection to a request URI that carries
 * the ticket, then calls events(). The test reads the events queued in the ChunkedOutput's private
 * queue field, also by reflection.
 */
package jetbrains.youtrack.eventSource

import java.net.URI
import jetbrains.charisma.eventSource.EventSourceBusResource
import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistent.issueListenerContainer
import org.glassfish.jersey.internal.MapPropertiesDelegate
import org.glassfish.jersey.media.sse.EventOutput
import org.glassfish.jersey.media.sse.OutboundEvent
import org.glassfish.jersey.server.ChunkedOutput
import org.glassfish.jersey.server.ContainerRequest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class IssueLiveUpdatesTest {
    /**
     * A new ticket for the stream of the [issue], as a client reads it.
     */
    private fun ticket(issue: String) = TestStart.json("GET", "issues/$issue?fields=sseSubscription(ticket)")["sseSubscription"]["ticket"].asText()

    /**
     * Opens the stream of [ticket] as `GET eventSourceBus?ticket=` does, holding it: [TestStart.request] answers what
     * the stream has when the request returns.
     */
    private fun open(ticket: String): EventOutput {
        val uriInfo = ContainerRequest(URI("http://localhost/api/"), URI("http://localhost/api/eventSourceBus?ticket=$ticket"), "GET", null, MapPropertiesDelegate(), null).uriInfo
        EventSourceBusResource::class.java.getDeclaredField("args").apply { isAccessible = true }.set(eventSourceBus, uriInfo)
        return eventSourceBus.events()
    }

    @Test
    fun `the stream opened with an issue's ticket gets the issue's changes`() {
        val issue = TestStart.postIssue(TestStart.postProject("Live", "LIVE"), "watched")
        val ticket = ticket(issue)
        val (status, _, headers) = TestStart.request("GET", "eventSourceBus?ticket=$ticket", user = "root")
        assertEquals(200 to "text/event-stream", status to headers["Content-Type"])
        // Reusing the same ticket answers 401, so a ticket opens only one stream, and the test
        // asks for a fresh ticket before opening another.
        assertEquals(401, TestStart.request("GET", "eventSourceBus?ticket=$ticket", user = "root").first)
        val stream = open(ticket(issue))
        // root is expected twice, once for each stream opened above.
        assertEquals(listOf("root", "root"), TestStart.asUser("root") { issueListenerContainer.onlineUsers.map { it.login } })
        TestStart.json("POST", "issues/$issue?fields=id", """{"summary":"changed"}""")
        @Suppress("UNCHECKED_CAST")
        val sent = ChunkedOutput::class.java.getDeclaredField("queue").apply { isAccessible = true }.get(stream) as Collection<OutboundEvent>
        assertEquals(listOf("issueChanged" to issue), sent.map { it.name to it.data })
    }
}
