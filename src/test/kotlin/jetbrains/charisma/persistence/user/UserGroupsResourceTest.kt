package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UserGroupsResourceTest {
    /**
     * Names of the groups that `GET groups?query=` lists to root.
     */
    private fun names(query: String = ""): List<String> = TestStart.json("GET", "groups?fields=name&query=$query").map { it["name"].asText() }

    @Test
    fun `groups made over REST are listed with their users, found by a word of the name, renamed and deleted`() {
        val watch = TestStart.json("POST", "groups?fields=id", """{"name":"Night Watch"}""")["id"].asText()
        val shift = TestStart.json("POST", "groups?fields=id", """{"name":"Day Shift"}""")["id"].asText()
        assertEquals(listOf("Night Watch"), names("wat"))
        val all = TestStart.json("GET", "groups?fields=name,allUsersGroup,usersCount,users(login)").first { it["allUsersGroup"].asBoolean() }
        assertEquals(all["usersCount"].asInt(), all["users"].size())
        assertTrue(all["users"].any { it["login"].asText() == "root" })

        val duplicate = TestStart.request("POST", "groups?fields=id", """{"name":"Day Shift"}""", "root")
        assertNotEquals(200, duplicate.first)
        assertEquals(403, TestStart.request("POST", "groups?fields=id", """{"name":"Guests' own"}""").first)

        TestStart.json("POST", "groups/$watch?fields=id", """{"name":"Day Watch"}""")
        assertEquals(listOf("Day Shift", "Day Watch"), names("day").sorted())
        assertEquals(204, TestStart.request("DELETE", "groups/$shift", user = "root").first)
        assertEquals(listOf("Day Watch"), names("day"))
        assertFalse(names().contains("Guests' own"))
    }
}
