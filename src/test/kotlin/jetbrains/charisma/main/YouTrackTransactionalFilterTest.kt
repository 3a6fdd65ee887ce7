package jetbrains.charisma.main

import java.io.Closeable
import java.net.URI
import javax.ws.rs.core.Response
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.transactionalReadonly
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import org.glassfish.jersey.internal.MapPropertiesDelegate
import org.glassfish.jersey.server.CloseableService
import org.glassfish.jersey.server.ContainerRequest
import org.glassfish.jersey.server.ContainerResponse
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class YouTrackTransactionalFilterTest {
    /**
     * Stores a file in the session that the filter opens for a request answered with [status]; whether it is kept.
     */
    private fun storedAfter(status: Int, name: String): Boolean {
        val closeables = mutableListOf<Closeable>()
        val filter = YouTrackTransactionalFilter(object : CloseableService {
            override fun add(closeable: Closeable) = closeables.add(closeable)
            override fun close() = closeables.forEach { it.close() }
        })
        val request = ContainerRequest(URI("http://localhost/api/"), URI("http://localhost/api/admin/globalSettings"), "POST", null, MapPropertiesDelegate(), null)
        filter.filter(request)
        XdPersistentFile.new("x".byteInputStream(), name)
        filter.filter(request, ContainerResponse(request, Response.status(status).build()))
        closeables.forEach { it.close() }
        return transactionalReadonly { XdPersistentFile.query(XdPersistentFile::name eq name).isNotEmpty }
    }

    @Test
    fun `a request's changes are flushed when it succeeds and dropped when it fails`() {
        TestStart.started
        assertTrue(storedAfter(200, "flushed.txt"))
        assertFalse(storedAfter(400, "reverted.txt"))
    }
}
