package jetbrains.charisma.main

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RestLicenceTest {
    @Test
    fun `without a valid licence the REST API answers only the global settings`() = TestStart.unlicensed {
        for (path in listOf("admin/featureFlags", "issues", "users/me")) {
            val (status, body) = TestStart.request("GET", path)
            assertEquals(403, status, path)
            assertTrue(body.contains("CharismaLicenseChecker.Invalid_license_key"), body)
        }
        val (status, body) = TestStart.request("GET", "admin/globalSettings?fields=id")
        assertEquals(200, status, body)
        assertTrue(body.contains("\"\$type\":\"GlobalSettings\""), body)
    }
}
