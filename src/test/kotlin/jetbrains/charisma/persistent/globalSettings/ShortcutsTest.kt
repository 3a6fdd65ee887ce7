package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ShortcutsTest {
    @Test
    fun `the shortcut beans reach the key container, served as the keymap and as its export`() {
        TestStart.started
        val (status, keymap) = TestStart.request("GET", "admin/globalSettings/shortcutSettings/shortcuts/plain")
        assertEquals(200, status, keymap)
        assertTrue(keymap.contains("\"name\" : \"TakeScreenshot\""), keymap)
        val (exportStatus, export) = TestStart.request("GET", "admin/globalSettings/shortcutSettings/shortcuts/export")
        assertEquals(200, exportStatus, export)
        assertTrue(export.contains("\"title\" : \"SuppliedShortcuts.Default\""), export)
    }

    @Test
    fun `the server's shortcuts are one of the stored ones`() {
        TestStart.started
        val path = "admin/globalSettings/shortcutSettings?fields=serverShortcuts"
        assertEquals(400, TestStart.request("POST", path, """{"serverShortcuts":"Unknown"}""", user = "root").first)
        val (status, answer) = TestStart.request("POST", path, """{"serverShortcuts":"Default"}""", user = "root")
        assertEquals(200, status, answer)
        assertTrue(TestStart.request("GET", path, user = "root").second.contains("\"serverShortcuts\":\"Default\""))
    }
}
