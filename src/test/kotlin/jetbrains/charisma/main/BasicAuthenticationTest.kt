package jetbrains.charisma.main

import java.util.Base64
import jetbrains.mps.webr.runtime.url.RequestUri
import jetbrains.youtrack.core.security.getPrincipalManager
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.spring.controller.BaseApplication
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.springframework.mock.web.MockHttpServletRequest
import org.springframework.mock.web.MockHttpServletResponse

class BasicAuthenticationTest {
    /**
     * Sends Basic credentials for root through the security request processor: whom the request acts for, its status.
     */
    private fun signIn(password: String): Pair<String?, Int> {
        val request = MockHttpServletRequest()
        request.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString("root:$password".toByteArray()))
        val processor = SecurityRequestProcessorImpl()
        BaseApplication.startRequest(request)
        try {
            val action = processor.processRequest(RequestUri(request))
            val login = transactional { getPrincipalManager().getPrincipal()?.login }
            return login to MockHttpServletResponse().also { action?.doAction(it) }.status
        } finally {
            processor.requestFinished(request)
            BaseApplication.endRequest()
        }
    }

    @Test
    fun `root's password acts as root, a wrong one is answered 401`() {
        TestStart.started
        assertEquals("root" to 200, signIn("secret"))
        assertEquals(null to 401, signIn("wrong"))
    }
}
