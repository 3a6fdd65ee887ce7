/*
 * Checks the time zone list: each id appears once, the ids are sorted, common zones are present,
 * and a zone's presentation is its UTC offset followed by its id.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TimeZonesResourceTest {
    @Test
    fun `each time zone is listed once, sorted by id, with its offset`() {
        val zones = TestStart.json("GET", "admin/settings/timeZones?fields=id,presentation")
        val ids = zones.map { it["id"].asText() }
        // Comparing against the distinct, sorted copy fails on a duplicate as well as on any
        // ordering error.
        assertEquals(ids.distinct().sorted(), ids)
        assertTrue(ids.containsAll(listOf("Etc/UTC", "Europe/Berlin", "Asia/Tokyo")), ids.toString())
        assertEquals("(UTC+09:00) Asia/Tokyo", zones.first { it["id"].asText() == "Asia/Tokyo" }["presentation"].asText())
    }
}
