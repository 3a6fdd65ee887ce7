/*
 * Checks the issue folders and manual sort order: folders list visible projects, a saved search
 * shows in the guest's folders once shared with all users, and moving an issue after a leading
 * one, or to the top, sets a project's order. It also checks how the manual order leads issue
 * lists, how it is paged, and that a sort in the query overrides it. folders goes through
 * TestStart.request, so it can also list as the guest.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import jetbrains.charisma.main.TestStart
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
        TestStart.postProject("Folders", "FLD")
        assertTrue("Folders" in folders("root"), folders("root").toString())
    }

    @Test
    fun `the guest's folders list a saved search once it is shared with all users`() {
        // The group is found by its allUsersGroup flag, not by name.
        val allUsers = TestStart.json("GET", "groups?fields=id,allUsersGroup").first { it["allUsersGroup"].asBoolean() }["id"].asText()
        val id = TestStart.json("POST", "savedQueries?fields=id", """{"name":"For all","query":"by: root"}""")["id"].asText()
        // Before sharing, the guest does not see root's saved search.
        assertTrue("For all" !in folders())
        val share = """{"readSharingSettings":{"permittedGroups":[{"id":"$allUsers"}]}}"""
        assertEquals(200, TestStart.request("POST", "savedQueries/$id?fields=id", body = share, user = "root").first)
        assertTrue("For all" in folders(), folders().toString())
    }

    @Test
    fun `an issue moved after another in a project keeps that place among the sorted issues, and a move with no leading issue is refused`() {
        val project = TestStart.postProject("Ordered", "ORD")
        val (one, two, three) = listOf("one", "two", "three").map { TestStart.postIssue(project, it) }
        val order = { TestStart.json("GET", "sortedIssues?folderId=$project&fields=tree(id)")["tree"].map { it["id"].asText() } }
        // one is moved after three; three and one then lead the order and two, not placed,
        // follows.
        TestStart.json("POST", "issueFolders/$project/sortOrder?fields=moved(id)", """{"moved":{"id":"$one"},"leading":{"id":"$three"}}""")
        assertEquals(listOf(three, one, two), order())
        // A null leading issue moves two to the top, ahead of the issues already ordered.
        TestStart.json("POST", "issueFolders/$project/sortOrder?fields=moved(id)", """{"moved":{"id":"$two"},"leading":null}""")
        assertEquals(listOf(two, three, one), order())
        // Leaving out leading entirely, unlike posting it as null, is refused with 400.
        assertEquals(400, TestStart.request("POST", "issueFolders/$project/sortOrder", """{"moved":{"id":"$one"}}""", "root").first)
    }

    @Test
    fun `a project's manual order leads its issues and their count as ordered, paged as the request asks, unless the query names a sort`() {
        val project = TestStart.postProject("Manual", "MAN")
        val (one, two, three) = listOf("one", "two", "three").map { TestStart.postIssue(project, it) }
        TestStart.json("POST", "issueFolders/$project/sortOrder?fields=moved(id)", """{"moved":{"id":"$one"},"leading":{"id":"$three"}}""")
        val order = TestStart.json("GET", "issueFolders/$project/sortOrder?fields=issues(id),sortedElementsCount")
        // sortedElementsCount is 2 because only three and one were placed by hand; two follows
        // them unplaced.
        assertEquals(listOf(three, one, two) to 2, order["issues"].map { it["id"].asText() } to order["sortedElementsCount"].asInt())
        // \$ gives a literal $, and $topOrderedIssues=2 cuts the list to its first two issues.
        assertEquals(listOf(three, one), TestStart.json("GET", "issueFolders/$project/sortOrder?fields=issues(id)&\$topOrderedIssues=2")["issues"].map { it["id"].asText() })
        val issues = { query: String -> TestStart.json("GET", "issues?folder=$project&query=$query&fields=id").map { it["id"].asText() } }
        assertEquals(listOf(three, one, two), issues(""))
        // A sort in the query overrides the manual order, so the issues come back in the order
        // they were created.
        assertEquals(listOf(one, two, three), issues("sort+by:+created+asc"))
    }
}
