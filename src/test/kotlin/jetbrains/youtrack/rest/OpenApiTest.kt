package jetbrains.youtrack.rest

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class OpenApiTest {
    @Test
    fun `openapi json describes the documented resources under the request's address, in swagger's own terms`() {
        val (status, json) = TestStart.request("GET", "openapi.json")
        assertEquals(200, status, json)
        for (part in listOf("\"url\" : \"http://localhost:80/api\"", "\"/users/me\" : {", "\"/issuesGetter/count\" : {", "\"bearer\"")) {
            assertTrue(json.contains(part), part)
        }
        for (part in listOf("exampleSetFlag", "\"types\"", "valueSetFlag", "\"default\" : true")) {
            assertFalse(json.contains(part), part)
        }
    }
}
