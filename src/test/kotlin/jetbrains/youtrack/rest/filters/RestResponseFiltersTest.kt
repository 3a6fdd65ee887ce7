/*
 * Checks headers on a REST answer: Cache-Control must include no-store, and
 * Access-Control-Expose-Headers must be exactly Location.
 */
package jetbrains.youtrack.rest.filters

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RestResponseFiltersTest {
    @Test
    fun `REST answers are not cached and show their location to other origins`() {
        val (_, _, headers) = TestStart.request("GET", "admin/globalSettings?fields=id")
        assertTrue(headers["Cache-Control"].orEmpty().contains("no-store"), headers.toString())
        assertEquals("Location", headers["Access-Control-Expose-Headers"])
    }
}
