package jetbrains.charisma.main

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BasicAuthenticationTest {
    @Test
    fun `REST requests act for the sender of Basic credentials, the guest without, and refuse a wrong password`() {
        assertEquals(200 to """{"login":"root","${'$'}type":"Me"}""", TestStart.request("GET", "users/me?fields=login", user = "root").run { first to second })
        assertTrue(TestStart.request("GET", "users?fields=login", user = "root").second.contains("\"root\""))
        assertTrue(TestStart.request("GET", "users/me?fields=login").second.contains("\"guest\""))
        val (status, _, headers) = TestStart.request("GET", "users/me?fields=login", user = "root:wrong")
        assertEquals(401, status)
        assertEquals("Basic realm=\"localhost\"", headers["WWW-Authenticate"])
    }
}
