package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class IssuesFoldersResourceTest {
    /**
     * The names of the folders that `GET issueFolders` lists to the user (the guest when none).
     */
    private fun folders(user: String? = null) =
        jacksonObjectMapper().readTree(TestStart.request("GET", "issueFolders?fields=name", user = user).second).map { it["name"].asText() }

    @Test
    fun `the folders list the projects that the user may see`() {
        TestStart.started
        TestStart.asUser("root") { TestStart.newProject("Folders", "FLD") }
        assertTrue("Folders" in folders("root"), folders("root").toString())
    }

    @Test
    fun `the guest's folders list a saved search once it is shared with all users`() {
        TestStart.started
        val allUsers = TestStart.asUser("root") { xdAllUsersGroup.entity.id.toString() }
        val created = TestStart.request("POST", "savedQueries?fields=id", body = """{"name":"For all","query":"by: root"}""", user = "root").second
        val id = jacksonObjectMapper().readTree(created)["id"].asText()
        assertTrue("For all" !in folders())
        val share = """{"readSharingSettings":{"permittedGroups":[{"id":"$allUsers"}]}}"""
        assertEquals(200, TestStart.request("POST", "savedQueries/$id?fields=id", body = share, user = "root").first)
        assertTrue("For all" in folders(), folders().toString())
    }
}
