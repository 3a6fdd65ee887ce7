package jetbrains.youtrack.rest

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.mock.web.MockHttpServletRequest

class OpenApiTest {
    @Test
    fun `openapi json describes the documented resources under the request's address`() {
        TestStart.started
        val resource = ServiceLocator.getBean(OpenApiResource::class.java)
        OpenApiResource::class.java.getDeclaredField("request").apply { isAccessible = true }.set(resource, MockHttpServletRequest())
        val json = resource.get().entity as String
        for (part in listOf("\"url\" : \"http://localhost:80/api\"", "\"/users/me\" : {", "\"/issuesGetter/count\" : {", "\"bearer\"")) {
            assertTrue(json.contains(part), part)
        }
    }
}
