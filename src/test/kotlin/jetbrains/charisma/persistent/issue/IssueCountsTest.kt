/*
 * Checks counting and listing of issues: single and several counts, sortedIssues with queries,
 * folders and paging, the search page, and fetching issues by readable id. The shared project CNT
 * with three issues is created lazily, so each test that uses it reads issues first. The other
 * tests make their own projects under distinct keys. A count can come back -1 before the store has
 * finished counting, so countOf polls until it gets another value.
 */
package jetbrains.charisma.persistent.issue

import java.net.URLEncoder
import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class IssueCountsTest {
    companion object {
        /**
         * The ids of three issues of project CNT.
         */
        private val issues by lazy {
            val project = TestStart.postProject("Counted", "CNT")
            listOf("b", "a", "c").map { TestStart.postIssue(project, it) }
        }

        /**
         * What `POST issuesGetter/count` answers for [query] once the store has counted: asked again, as a client
         * does, while it answers -1.
         */
        private fun countOf(query: String): Long = generateSequence {
            // The loop polls at most 50 times, 100 ms apart, which is about five seconds; if every
            // answer is -1, first throws NoSuchElementException.
            TestStart.json("POST", "issuesGetter/count?fields=count", """{"query":"$query"}""")["count"].asLong()
                .also { if (it == -1L) Thread.sleep(100) }
        }.take(50).first { it != -1L }

        /**
         * The ids of the issues that `GET sortedIssues` lists to root for the query, in the folder of that id.
         */
        private fun listed(query: String, folder: String? = null, params: String = "") = TestStart.json("GET",
            "sortedIssues?query=${URLEncoder.encode(query, "UTF-8")}${folder?.let { "&folderId=$it" } ?: ""}$params&fields=tree(id)")["tree"].map { it["id"].asText() }
    }

    @Test
    fun `a query's issues are counted and listed, page by page`() {
        issues
        // CNT holds exactly the three issues posted in issues, so the count is 3.
        assertEquals(3L, countOf("project: CNT"))
        val all = listed("project: CNT")
        assertEquals(issues.toSet(), all.toSet())
        // skipRoot=1 with topRoot=1 skips the first listed issue and returns one, so the page is
        // the second entry of the full list.
        assertEquals(listOf(all[1]), listed("project: CNT", params = "&skipRoot=1&topRoot=1"))
    }

    @Test
    fun `a query that leaves out a project is counted and listed`() {
        // Both issues carry the word negcounted, so the query below sees only these two.
        val issues = listOf("Negated" to "NEGA", "Not negated" to "NEGB").map { (name, key) -> TestStart.postIssue(TestStart.postProject(name, key), "negcounted") }
        // Of the two issues, only NEGB's is left once project NEGA is left out, so the count is 1.
        assertEquals(1L, countOf("-project: NEGA negcounted"))
        assertEquals(listOf(issues[1]), listed("-project: NEGA negcounted"))
    }

    @Test
    fun `the issue tree leaves out the issues of an archived project`() {
        val (kept, shelved) = listOf("Kept" to "KEPT", "Shelved" to "SHELVED").map { (name, key) -> TestStart.postProject(name, key) }
        val issues = listOf(kept, shelved).map { project -> listOf("one", "two").map { TestStart.postIssue(project, it) } }
        TestStart.json("POST", "admin/projects/$shelved?fields=id", """{"archived":true}""")
        // The empty query lists issues of every project, including those of other tests, so the
        // list is cut down to this test's four issues before comparing.
        assertEquals(issues[0].toSet(), listed("").filter { it in issues.flatten() }.toSet())
        assertEquals(issues[0].toSet(), listed("project: KEPT").toSet())
    }

    @Test
    fun `a query that does not parse fails a single count and counts -2 among several`() {
        issues
        // On its own, a query that does not parse is refused with 400.
        val (status, answer) = TestStart.request("POST", "issuesGetter/count", """{"query":"by: nobody"}""", user = "root")
        assertEquals(400, status, answer)
        val counts = TestStart.json("POST", "issuesGetter/counts?fields=counts(query,count)", """{"counts":[{"query":"by: nobody"},{"query":"project: CNT"}]}""")["counts"]
        assertEquals(listOf("by: nobody", "project: CNT"), counts.map { it["query"].asText() })
        // Among several queries, the failing one counts -2 while the others are still counted, and
        // the answers keep the order of the request.
        assertEquals(-2L, counts[0]["count"].asLong())
    }

    @Test
    fun `a folder's issues are listed, a project's or a tag's, and a query within them`() {
        val projects = listOf(TestStart.postProject("Alpha", "ALPHA"), TestStart.postProject("Beta", "BETA"))
        val issues = projects.zip(listOf("ALPHA", "BETA")).flatMap { (p, key) -> listOf("one", "two").map { TestStart.postIssue(p, "$key $it") } }
        val slow = TestStart.json("POST", "tags?fields=id", """{"name":"slow"}""")["id"].asText()
        // The tag goes on the first issue of each project, "ALPHA one" and "BETA one".
        listOf(issues[0], issues[2]).forEach { TestStart.json("POST", "issues/$it/tags?fields=id", """{"id":"$slow"}""") }
        assertEquals(issues.take(2).toSet(), listed("", projects[0]).toSet())
        // With the tag's id as the folder, the list spans both projects.
        assertEquals(setOf(issues[0], issues[2]), listed("", slow).toSet())
        // A query within the tag folder keeps only BETA's tagged issue.
        assertEquals(listOf(issues[2]), listed("project: BETA", slow))
    }

    @Test
    fun `a search page finds an issue named by its readable id among a query's issues`() {
        issues
        // total is the number of issues the query finds, three, and pageSize echoes the posted 2.
        val page = TestStart.json("POST", "searchPage?fields=total,pageSize", """{"issue":{"idReadable":"CNT-2"},"query":"project: CNT","pageSize":2}""")
        assertEquals(3, page["total"].asInt())
        assertEquals(2, page["pageSize"].asInt())
        // CNT-9 does not exist, so the search page answers 404.
        assertEquals(404, TestStart.request("POST", "searchPage", """{"issue":{"idReadable":"CNT-9"}}""", user = "root").first)
    }

    @Test
    fun `a search page's folder named as an IssueFolder is read as the project it is`() {
        val project = TestStart.postProject("Paged folder", "SPF")
        val issue = TestStart.postIssue(project, "in a folder")
        // ${'$'} puts a literal $ into the raw string; the folder is posted with the type
        // IssueFolder.
        val page = TestStart.json("POST", "searchPage?fields=projectId,folder(\$type)", """{"issue":{"id":"$issue"},"folder":{"id":"$project","${'$'}type":"IssueFolder"}}""")
        assertEquals("SPF", page["projectId"].asText())
        assertEquals("Project", page["folder"]["\$type"].asText())
    }

    @Test
    fun `issues are got by their readable ids, those that do not exist left out, and none is changed`() {
        // The updated time is read before and after the fetch by readable ids, to show that the
        // fetch changed nothing.
        val updated = { TestStart.json("GET", "issues/${issues[1]}?fields=updated")["updated"].asLong() }
        val before = updated()
        val body = """[{"idReadable":"CNT-2"},{"idReadable":"CNT-9"},{"idReadable":"CNT-3"}]"""
        // The answer keeps the order of the request and leaves out CNT-9, which does not exist.
        assertEquals(listOf("CNT-2", "CNT-3"), TestStart.json("POST", "issuesGetter?fields=idReadable", body).map { it["idReadable"].asText() })
        assertEquals(before, updated())
    }
}
