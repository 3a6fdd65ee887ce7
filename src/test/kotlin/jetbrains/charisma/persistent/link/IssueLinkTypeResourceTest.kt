/*
 * Exercises the issueLinkTypes REST resource. Root creates a directed type, and the listing shows
 * it beside a seeded one. A post by the default user and a directed type lacking targetToSource
 * are both refused, and neither leaves a Causes type behind.
 */
package jetbrains.charisma.persistent.link

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class IssueLinkTypeResourceTest {
    @Test
    fun `an administrator creates a link type, which the list shows beside the seeded ones`() {
        TestStart.json("POST", "issueLinkTypes?fields=id", """{"name":"Precedes","sourceToTarget":"precedes","targetToSource":"follows","directed":true}""")
        // Maps each type's name to its inward name, so seeded and new types are checked from one
        // list.
        val types = TestStart.json("GET", "issueLinkTypes?fields=name,targetToSource").associate { it["name"].asText() to it["targetToSource"].asText() }
        assertEquals("follows", types["Precedes"])
        assertEquals("depends on", types["Depend"])
    }

    @Test
    fun `a user without the admin update permission, or a directed type without its inward name, is refused`() {
        // Sent without a user, so it goes as the default user, which lacks the admin update right.
        assertEquals(403, TestStart.request("POST", "issueLinkTypes?fields=id", """{"name":"Causes","sourceToTarget":"causes","targetToSource":"is caused by"}""").first)
        val (status, answer) = TestStart.request("POST", "issueLinkTypes?fields=id", """{"name":"Causes","sourceToTarget":"causes","directed":true}""", "root")
        assertEquals(400, status, answer)
        // The 400 answer must name the missing field.
        assertTrue(answer.contains("targetToSource"), answer)
        // Neither refused post may have stored a type.
        assertTrue(TestStart.json("GET", "issueLinkTypes?fields=name").none { it["name"].asText() == "Causes" })
    }
}
