/*
 * Checks root's appearance profile over REST. A posted theme, first day of week and sidebar flag
 * are stored without changing compact mode, and an emptied column list reads back as an empty JSON
 * array.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.databind.JsonNode
import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AppearanceUserProfileTest {
    /**
     * Root's request to `users/me/profiles/appearance`: its JSON answer.
     */
    private fun request(method: String, body: String? = null): JsonNode {
        // Every call asks for the same fields, so each GET returns the whole state that the first
        // test compares.
        val fields = "uiTheme,firstDayOfWeek,compactMode,recognizedTextSidebarExpanded"
        return TestStart.json(method, "users/me/profiles/appearance?fields=$fields", body)
    }

    @Test
    fun `the posted settings are stored, the recognized-text sidebar apart from compact mode`() {
        val compact = request("GET")["compactMode"].asBoolean()
        // The sidebar flag is posted as the opposite of compact mode, so the two fields must be
        // stored apart. For example, with compactMode false the sidebar is posted true, and
        // compact mode must still read false.
        request("POST", """{"uiTheme":"dark","firstDayOfWeek":1,"recognizedTextSidebarExpanded":${!compact}}""")
        val profile = request("GET")
        assertEquals("dark", profile["uiTheme"].asText())
        assertEquals(1, profile["firstDayOfWeek"].asInt())
        assertEquals(compact, profile["compactMode"].asBoolean())
        assertEquals(!compact, profile["recognizedTextSidebarExpanded"].asBoolean())
    }

    @Test
    fun `an emptied column list reads back empty`() {
        val fields = "users/me/profiles/appearance?fields=quickViewColumns"
        TestStart.json("POST", fields, """{"quickViewColumns":[]}""")
        // toString gives [] only for an empty array; a null value would print as null.
        assertEquals("[]", TestStart.json("GET", fields)["quickViewColumns"].toString())
    }
}
