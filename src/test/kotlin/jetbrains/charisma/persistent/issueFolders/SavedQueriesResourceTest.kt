package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchRequest
import jetbrains.youtrack.persistent.XdSearchUser
import kotlinx.dnq.query.toList
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SavedQueriesResourceTest {
    companion object {
        /**
         * Project SQ with issues "one" and "two", root's saved search "Mine" made through `POST savedQueries` and jane's
         * private "Jane's" (jane may make none: no role gives her that permission), both for `project: SQ`.
         */
        private val stored by lazy {
            TestStart.started
            val project = TestStart.postProject("Saved", "SQ")
            for (title in listOf("one", "two")) TestStart.postIssue(project, title)
            TestStart.json("POST", "savedQueries?fields=id", """{"name":"Mine","query":"project: SQ"}""")
            transactional {
                val jane = XdUser.new { login = "sq-jane"; fullName = "Jane"; password = "secret" }
                XdSavedQuery.new { name = "Jane's"; query = "project: SQ"; date = DateTime.now(); searchRequest = XdSearchRequest.new(jane) }
            }
        }
    }

    /**
     * The ids of the saved searches that `GET savedQueries` lists to the user (the guest when none), by name.
     */
    private fun searches(user: String?): Map<String, String> {
        stored
        return TestStart.json("GET", "savedQueries?fields=id,name", user = user).associate { it["name"].asText() to it["id"].asText() }
    }

    @Test
    fun `a saved search is listed to its owner and its issues are the ones its query finds`() {
        val issues = TestStart.json("GET", "savedQueries/${searches("root").getValue("Mine")}/issues?fields=summary")
        assertEquals(setOf("one", "two"), issues.map { it["summary"].asText() }.toSet())
    }

    @Test
    fun `others see a saved search only when it is shared with them`() {
        val searches = searches(null)
        val shared = transactional { XdSavedQuery.all().toList().filter { it.owner == XdSearchUser.get() }.map { it.name } }
        assertTrue(searches.keys.containsAll(shared) && shared.isNotEmpty(), "$shared in ${searches.keys}")
        assertTrue("Mine" !in searches && "Jane's" !in searches, searches.keys.toString())
    }
}
