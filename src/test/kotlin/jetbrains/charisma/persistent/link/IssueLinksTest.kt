/*
 * Drives issue links over REST. Each test makes its own project and issues through TestStart,
 * links them as root through the links, subtasks or parent endpoints, and reads the result back.
 * links flattens an issue's links into strings of type name, direction and linked readable ids,
 * skipping link entries with no issues, so assertions compare plain lists. linkTypes maps type
 * names to ids; a t appended to an id addresses the inward end of a directed type. The last test
 * makes a read-only user in a transaction before asking it to link.
 */
package jetbrains.charisma.persistent.link

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistence.security.InternalPermissionManager
import jetbrains.exodus.core.crypto.MessageDigestUtil
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.util.findById
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class IssueLinksTest {
    /**
     * The link types, directions and linked issues of the issue [id] that has links.
     */
    private fun links(id: String) = ObjectMapper().readTree(TestStart.request("GET", "issues/$id/links?fields=direction,linkType(name),issues(idReadable)", user = "root").second)
        .filter { it["issues"].size() > 0 }.map { "${it["linkType"]["name"].asText()} ${it["direction"].asText()} ${it["issues"].map { i -> i["idReadable"].asText() }}" }

    /** The ids of the link types by their names. */
    private fun linkTypes() = ObjectMapper().readTree(TestStart.request("GET", "issueLinkTypes?fields=id,name", user = "root").second).associate { it["name"].asText() to it["id"].asText() }

    @Test
    fun `an issue linked as a duplicate and as a subtask of another shows both links on both issues, and no cycle is made`() {
        // The project's first issue becomes LNK-1 and the second LNK-2, which the paths below rely
        // on.
        val (first, second) = TestStart.postProject("Linked", "LNK").let { p -> listOf("first", "second").map { TestStart.postIssue(p, it) } }
        // Type ids are read from the server by name, once, for both link posts.
        val types = linkTypes()
        // Both directed types are linked the same way, so LNK-1 ends up with two inward links to
        // LNK-2.
        for (type in listOf("Duplicate", "Subtask")) {
            // the inward end: LNK-1 duplicates LNK-2, LNK-1 is a subtask of LNK-2
            val (status, body) = TestStart.request("POST", "issues/LNK-1/links/${types[type]}t/issues?fields=idReadable", """{"id":"$second"}""", user = "root")
            // The answer is compared as exact JSON text including the $type key, so a change in
            // field order fails the test.
            assertEquals(200 to """{"idReadable":"LNK-2","${'$'}type":"Issue"}""", status to body)
        }
        // Each issue shows both types, inward on LNK-1 and outward on LNK-2, in this order.
        assertEquals(listOf("Duplicate INWARD [LNK-2]", "Subtask INWARD [LNK-2]"), links("LNK-1"))
        assertEquals(listOf("Duplicate OUTWARD [LNK-1]", "Subtask OUTWARD [LNK-1]"), links("LNK-2"))
        // Posting LNK-1 to LNK-2's inward subtask end would make LNK-2 a subtask of LNK-1 while
        // LNK-1 is already its subtask. The status is ignored and only the error text is checked.
        val (_, error) = TestStart.request("POST", "issues/LNK-2/links/${types["Subtask"]}t/issues", """{"id":"$first"}""", user = "root")
        // The refusal must mention a cycle.
        assertEquals(true, "cycle" in error, error)
        // The refused post leaves LNK-2's links unchanged.
        assertEquals(listOf("Duplicate OUTWARD [LNK-1]", "Subtask OUTWARD [LNK-1]"), links("LNK-2"))
    }

    @Test
    fun `posted subtasks are in the answer and nest under their issue in the issue tree, and deleting an issue's parent or subtasks unlinks them`() {
        val project = TestStart.postProject("Nested", "NST")
        // By posting order, NST-1 is top, NST-2 is first and NST-3 is second.
        val (top, first, second) = listOf("top", "first", "second").map { TestStart.postIssue(project, it) }
        // Both issues are posted as subtasks of NST-1 in one request. The answer is compared as a
        // set, so order does not matter.
        val posted = TestStart.json("POST", "issues/NST-1/subtasks?fields=issues(id)", """{"issues":[{"id":"$first"},{"id":"$second"}]}""")
        assertEquals(setOf(first, second), posted["issues"].map { it["id"].asText() }.toSet())
        // A lambda so the tree can be read again after the deletes. asText(null) turns a JSON null
        // parentId into Kotlin null for top-level issues.
        val parents = { TestStart.json("GET", "sortedIssues?folderId=$project&query=&fields=tree(id,parentId)")["tree"].associate { it["id"].asText() to it["parentId"].asText(null) } }
        assertEquals(mapOf(top to null, first to top, second to top), parents())
        val subtasks = { TestStart.json("GET", "issues/NST-1/subtasks?fields=issues(id)")["issues"].map { it["id"].asText() } }
        // Deleting NST-2's parent unlinks it from NST-1, leaving NST-3 as the only subtask.
        assertEquals(204, TestStart.request("DELETE", "issues/NST-2/parent", user = "root").first)
        assertEquals(listOf(second), subtasks())
        // Deleting NST-1's subtasks removes the remaining link.
        assertEquals(204, TestStart.request("DELETE", "issues/NST-1/subtasks", user = "root").first)
        assertEquals(emptyList<String>(), subtasks())
        // With both links gone, every issue is back at the top of the tree.
        assertEquals(mapOf(top to null, first to null, second to null), parents())
    }

    @Test
    fun `issues posted to a link become its issues`() {
        // The first issue is PLK-1 and is addressed by path, so only the second and third ids are
        // kept.
        val (_, second, third) = TestStart.postProject("Posted links", "PLK").let { p -> listOf("first", "second", "third").map { TestStart.postIssue(p, it) } }
        val relates = linkTypes().getValue("Relates")
        // Relates is posted by its plain id, with no t suffix, and both issues come back in the
        // answer.
        val posted = TestStart.json("POST", "issues/PLK-1/links/$relates?fields=issues(id)", """{"issues":[{"id":"$second"},{"id":"$third"}]}""")
        assertEquals(setOf(second, third), posted["issues"].map { it["id"].asText() }.toSet())
        // This second post names only PLK-3. The next assertion shows it sets the link's issues,
        // dropping PLK-2, rather than adding to them.
        TestStart.json("POST", "issues/PLK-1/links/$relates", """{"issues":[{"id":"$third"}]}""")
        // Relates is undirected, so its direction reads BOTH.
        assertEquals(listOf("Relates BOTH [PLK-3]"), links("PLK-1"))
        // The + in the query stands for a space. PLK-1 and PLK-3 still have links, while PLK-2 no
        // longer does.
        assertEquals(setOf("first", "third"), TestStart.json("GET", "issues?fields=summary&query=project:+PLK+has:+links").map { it["summary"].asText() }.toSet())
    }

    @Test
    fun `a user who may read an issue but not link it is refused the link`() {
        val project = TestStart.postProject("Read only", "RDO")
        // Only the second issue's id is kept, to be offered as RDO-1's subtask.
        val second = listOf("first", "second").map { TestStart.postIssue(project, it) }[1]
        // users and their roles come from the sign-in service
        transactional {
            val reader = XdUser.new { login = "reader"; fullName = "Reader"; password = MessageDigestUtil.sha256("secret") }
            (ServiceLocator.getBean("internalPermissionsManager") as InternalPermissionManager).grantPermissionsToUser("Reader", reader.entity,
                listOf(Permission.READ_PROJECT_BASIC, Permission.READ_PROJECT, Permission.READ_ISSUE), listOf(XdProject.findById(project).entity))
        }
        val subtask = linkTypes().getValue("Subtask")
        // The reader can read RDO-1, so the later 403 comes from lacking the right to link, not
        // from reading.
        assertEquals(200, TestStart.request("GET", "issues/RDO-1?fields=id", user = "reader").first)
        val (status, body) = TestStart.request("POST", "issues/RDO-1/links/${subtask}t/issues", """{"id":"$second"}""", user = "reader")
        // The answer text is the message if the status is not 403.
        assertEquals(403, status, body)
        // The refusal left RDO-1 with no links.
        assertEquals(emptyList<String>(), links("RDO-1"))
    }
}
