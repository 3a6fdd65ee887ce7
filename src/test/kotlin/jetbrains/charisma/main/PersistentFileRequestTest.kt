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
     * What the `/_persistent` servlet, set up as web.xml sets it, answers for the file id: the status and the body.
     */
    private fun get(fileId: String): Pair<Int, String> {
        val servlet = RequestProcessorServlet()
        servlet.init(MockServletConfig(BaseApplication.getServletContext()).apply {
            addInitParameter("requestProcessors", PersistentFileRequestProcessor::class.java.name)
            addInitParameter("securityRequestProcessor", SecurityRequestProcessorImpl::class.java.name)
        })
        val request = MockHttpServletRequest("GET", "/_persistent").apply { servletPath = "/_persistent"; addParameter("file", fileId) }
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
}
