package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import jetbrains.charisma.main.TestStart
import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class IssueCountsTest {
    companion object {
        /**
         * The ids of three issues of project CNT.
         */
        private val issues by lazy {
            TestStart.started
            TestStart.asUser("root") {
                val project = TestStart.newProject("Counted", "CNT")
                listOf("b", "a", "c").map { TestStart.newIssue(project, it).entityId }
            }
        }

        /**
         * A count request body for [query].
         */
        private fun count(query: String) = IssueCountResponse().apply { this.query = query }

        /**
         * What `POST issuesGetter/count` answers for [query] once the store has counted: asked again, as a client
         * does, while it answers -1.
         */
        private fun countOf(query: String): Long? = generateSequence {
            TestStart.asUser("root") { ServiceLocator.getBean(IssuesGetterResource::class.java).getIssuesCount(count(query)).count }
                .also { if (it == -1L) Thread.sleep(100) }
        }.take(50).first { it != -1L }
    }

    @Test
    fun `a query's issues are counted and listed, page by page`() {
        issues
        assertEquals(3L, countOf("project: CNT"))
        TestStart.asUser("root") {
            val sorted = ServiceLocator.getBean(SortedIssuesResource::class.java)
            val all = sorted.doGet(null, "project: CNT", null, null, null, null, null).tree.map { it.issue }
            assertEquals(issues.toSet(), all.toSet())
            assertEquals(listOf(all[1]), sorted.doGet(null, "project: CNT", null, 1, 1, null, null).tree.map { it.issue })
        }
    }

    @Test
    fun `a query that does not parse fails a single count and counts -2 among several`() {
        issues
        TestStart.asUser("root") {
            val resource = ServiceLocator.getBean(IssuesGetterResource::class.java)
            assertThrows<ParseErrorException> { resource.getIssuesCount(count("by: nobody")) }
            val counts = resource.getIssueCounts(MultiCountResponse().apply { counts = listOf(count("by: nobody"), count("project: CNT")) }).counts!!
            assertEquals(listOf("by: nobody", "project: CNT"), counts.map { it.query })
            assertEquals(-2L, counts[0].count)
        }
    }

    @Test
    fun `a folder's issues are listed, a project's or a tag's, and a query within them`() {
        TestStart.started
        val (folders, issues) = TestStart.asUser("root") {
            val projects = listOf(TestStart.newProject("Alpha", "ALPHA"), TestStart.newProject("Beta", "BETA"))
            val issues = projects.flatMap { p -> listOf("one", "two").map { TestStart.newIssue(p, "${p.shortName} $it") } }
            val slow = XdIssueTag.new { name = "slow"; owner = XdUser.findUser("root")!! }.apply { this.issues.add(issues[0]); this.issues.add(issues[2]) }
            listOf(projects[0], slow).map { it.entity.id.toString() } to issues.map { it.entity.id.toString() }
        }
        fun listed(folder: String, query: String = "") = jacksonObjectMapper().readTree(
            TestStart.request("GET", "sortedIssues?folderId=$folder&query=$query&fields=tree(id)", user = "root").second)["tree"].map { it["id"].asText() }.toSet()
        assertEquals(issues.take(2).toSet(), listed(folders[0]))
        assertEquals(setOf(issues[0], issues[2]), listed(folders[1]))
        assertEquals(setOf(issues[2]), listed(folders[1], "project:+BETA"))
    }

    @Test
    fun `a search page finds an issue named by its readable id among a query's issues`() {
        issues
        val body = """{"issue":{"idReadable":"CNT-2"},"query":"project: CNT","pageSize":2}"""
        val (status, answer) = TestStart.request("POST", "searchPage?fields=total,pageSize", body, user = "root")
        assertEquals(200, status, answer)
        val page = jacksonObjectMapper().readTree(answer)
        assertEquals(3, page["total"].asInt())
        assertEquals(2, page["pageSize"].asInt())
        assertEquals(404, TestStart.request("POST", "searchPage", """{"issue":{"idReadable":"CNT-9"}}""", user = "root").first)
    }

    @Test
    fun `issues are got by their readable ids, and those that do not exist left out`() {
        issues
        val body = """[{"idReadable":"CNT-2"},{"idReadable":"CNT-9"},{"idReadable":"CNT-3"}]"""
        val (status, answer) = TestStart.request("POST", "issuesGetter?fields=idReadable", body, user = "root")
        assertEquals(200, status, answer)
        assertEquals(listOf("CNT-2", "CNT-3"), jacksonObjectMapper().readTree(answer).map { it["idReadable"].asText() })
    }
}
