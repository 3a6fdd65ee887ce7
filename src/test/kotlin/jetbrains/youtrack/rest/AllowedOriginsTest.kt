/*
 * Checks the CORS origin list in the REST settings. Each listed origin gets itself back in
 * Access-Control-Allow-Origin, and an unlisted one gets no header. Posting a shorter list replaces
 * the stored one, so a dropped origin loses the header.
 */
package jetbrains.youtrack.rest

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class AllowedOriginsTest {
    /**
     * `POST admin/globalSettings/restSettings` of the [origins].
     */
    private fun allow(vararg origins: String) = TestStart.request("POST", "admin/globalSettings/restSettings",
        origins.joinToString(",", """{"allowAllOrigins":false,"allowedOrigins":[""", "]}") { "\"$it\"" }, user = "root").first

    /**
     * The Access-Control-Allow-Origin header that a request from [origin] gets.
     */
    private fun allowedOrigin(origin: String) =
        TestStart.request("GET", "users/me?fields=login", user = "root", headers = mapOf("Origin" to origin)).third["Access-Control-Allow-Origin"]

    @Test
    fun `the origins listed in the REST settings get the CORS header, others and the ones taken off the list do not`() {
        assertEquals(200, allow("https://a.example.com", "https://b.example.com"))
        assertEquals("https://a.example.com", allowedOrigin("https://a.example.com"))
        assertEquals("https://b.example.com", allowedOrigin("https://b.example.com"))
        assertNull(allowedOrigin("https://c.example.com"))
        assertEquals(200, allow("https://a.example.com"))
        val (_, body) = TestStart.request("GET", "admin/globalSettings/restSettings?fields=allowedOrigins", user = "root")
        assertEquals("""{"allowedOrigins":["https://a.example.com"],"${'$'}type":"RestCorsSettings"}""", body)
        assertEquals("https://a.example.com", allowedOrigin("https://a.example.com"))
        assertNull(allowedOrigin("https://b.example.com"))
    }
}
