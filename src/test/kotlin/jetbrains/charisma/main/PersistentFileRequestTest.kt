package jetbrains.charisma.main

import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.spring.controller.BaseApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.springframework.mock.web.MockHttpServletRequest
import org.springframework.mock.web.MockHttpServletResponse
import org.springframework.mock.web.MockServletConfig
import webr.framework.controller.requestProcessor.RequestProcessorServlet

class PersistentFileRequestTest {
    /**
     * What the `/_persistent` servlet, set up as web.xml sets it, answers for the file id, with the Range header when one is
     * given: the status and the body.
     */
    private fun get(fileId: String, range: String? = null): Pair<Int, String> {
        val servlet = RequestProcessorServlet()
        servlet.init(MockServletConfig(BaseApplication.getServletContext()).apply {
            addInitParameter("requestProcessors", PersistentFileRequestProcessor::class.java.name)
            addInitParameter("securityRequestProcessor", SecurityRequestProcessorImpl::class.java.name)
        })
        val request = MockHttpServletRequest("GET", "/_persistent").apply { servletPath = "/_persistent"; addParameter("file", fileId); range?.let { addHeader("Range", it) } }
        val response = MockHttpServletResponse()
        servlet.service(request, response)
        return response.status to response.contentAsString
    }

    @Test
    fun `a stored file is served by its id, an unknown id is refused`() {
        TestStart.started
        val id = transactional {
            XdPersistentFile.new("hello".byteInputStream(), "a.txt").apply { mimeType = "text/plain" }.entity.id.toString()
        }
        assertEquals(200 to "hello", get(id))
        assertEquals(403, get(id.substringBefore('-') + "-999999").first)
    }

    @Test
    fun `of several ranges the first is served, and a range past the end of the file is refused`() {
        TestStart.started
        val id = transactional {
            XdPersistentFile.new("hello".byteInputStream(), "a.txt").apply { mimeType = "text/plain" }.entity.id.toString()
        }
        assertEquals(416, get(id, "bytes=5-").first)
        assertEquals(206 to "he", get(id, "bytes=0-1,3-4"))
    }
}
