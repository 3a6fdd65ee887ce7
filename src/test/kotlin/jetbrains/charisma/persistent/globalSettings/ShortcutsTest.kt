/*
 * Exercises the shortcut settings over HTTP: the keymap and the export of the supplied Default
 * scheme, the check of serverShortcuts against the stored schemes, uploading an export as a new
 * scheme and switching to it, and deleting a scheme the server does not use. Each upload is made
 * from the current export with its title "SuppliedShortcuts.Default" replaced, and the new scheme
 * is then addressed by that title with "_id" appended. Each test that changes serverShortcuts sets
 * it back to Default in a finally block, so the later tests, which look for the Default title in
 * the export, still find it even after a failed assertion.
 */
package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.databind.ObjectMapper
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
        // The keymap comes back pretty-printed, with spaces around the colon, so the expected text
        // has them too.
        assertTrue(keymap.contains("\"name\" : \"TakeScreenshot\""), keymap)
        // Off a Mac the last page is Ctrl+Shift+Right, as the first page is Ctrl+Shift+Left.
        val lastPage = ObjectMapper().readTree(keymap).findParents("name").first { it["name"].asText() == "LastPage" }
        // findParents gathers every object that has a name field, so the first one named LastPage
        // is the shortcut itself; of its mappings, the one whose first oses entry is JSON null is
        // read.
        val key = lastPage["mappings"].first { it["oses"][0].isNull }["key"]
        // ctrl and shift are read as text and come back as the strings TRUE, and the key is the
        // name inside the keyCode object.
        assertEquals(listOf("TRUE", "TRUE", "Right"), listOf(key["ctrl"].asText(), key["shift"].asText(), key["keyCode"]["name"].asText()))
        val (exportStatus, export) = TestStart.request("GET", "admin/globalSettings/shortcutSettings/shortcuts/export")
        assertEquals(200, exportStatus, export)
        assertTrue(export.contains("\"title\" : \"SuppliedShortcuts.Default\""), export)
    }

    @Test
    fun `the server's shortcuts are one of the stored ones`() {
        TestStart.started
        val path = "admin/globalSettings/shortcutSettings?fields=serverShortcuts"
        // An unknown scheme name is refused with 400 before a known one is set, so the refusal
        // leaves the setting as it was.
        assertEquals(400, TestStart.request("POST", path, """{"serverShortcuts":"Unknown"}""", user = "root").first)
        val (status, answer) = TestStart.request("POST", path, """{"serverShortcuts":"Default"}""", user = "root")
        assertEquals(200, status, answer)
        // This answer is compact JSON, unlike the keymap, so the expected text has no spaces.
        assertTrue(TestStart.request("GET", path, user = "root").second.contains("\"serverShortcuts\":\"Default\""))
    }

    @Test
    fun `the export of the current shortcuts is uploaded as a scheme of its own and switched to`() {
        TestStart.started
        val shortcuts = "admin/globalSettings/shortcutSettings/shortcuts"
        val export = TestStart.request("GET", "$shortcuts/export").second
        // Only the title is changed, so the uploaded scheme has the same shortcuts as the export;
        // this is what the name comparison below relies on.
        val upload = export.replace("SuppliedShortcuts.Default", "Shortcuts test keys").toByteArray()
        // The two uploads differ only in the file name, so the .txt name is what gets the 400 and
        // the .json name the 200.
        assertEquals(400, TestStart.request("POST", shortcuts, user = "root", files = mapOf("keys.txt" to upload)).first)
        assertEquals(200, TestStart.request("POST", shortcuts, user = "root", files = mapOf("keys.json" to upload)).first)
        val path = "admin/globalSettings/shortcutSettings?fields=serverShortcuts"
        try {
            val (status, answer) = TestStart.request("POST", path, """{"serverShortcuts":"Shortcuts test keys_id"}""", user = "root")
            assertEquals(200, status, answer)
            val back = TestStart.request("GET", "$shortcuts/export").second
            assertTrue(back.contains("\"title\" : \"Shortcuts test keys\""), back)
            // names lists the shortcut names in their order, so the equality checks both the set
            // of shortcuts and their order.
            val names = { json: String -> ObjectMapper().readTree(json)["shortcuts"].map { it["name"].asText() } }
            assertEquals(names(export), names(back))
        } finally {
            TestStart.request("POST", path, """{"serverShortcuts":"Default"}""", user = "root")
        }
    }

    @Test
    fun `deleting a scheme other than the server's keeps the server's shortcuts`() {
        TestStart.started
        val shortcuts = "admin/globalSettings/shortcutSettings/shortcuts"
        val export = TestStart.request("GET", "$shortcuts/export").second
        // Both schemes come from the same export: KeptKeys becomes the server's, and DroppedKeys
        // is the one deleted.
        for (title in listOf("KeptKeys", "DroppedKeys")) {
            val upload = export.replace("SuppliedShortcuts.Default", title).toByteArray()
            assertEquals(200, TestStart.request("POST", shortcuts, user = "root", files = mapOf("$title.json" to upload)).first)
        }
        val path = "admin/globalSettings/shortcutSettings?fields=serverShortcuts"
        try {
            assertEquals(200, TestStart.request("POST", path, """{"serverShortcuts":"KeptKeys_id"}""", user = "root").first)
            // A successful delete answers 204 with no body.
            assertEquals(204, TestStart.request("DELETE", "$shortcuts/DroppedKeys_id", user = "root").first)
            val answer = TestStart.request("GET", path, user = "root").second
            assertTrue(answer.contains("\"serverShortcuts\":\"KeptKeys_id\""), answer)
        } finally {
            TestStart.request("POST", path, """{"serverShortcuts":"Default"}""", user = "root")
        }
    }
}
