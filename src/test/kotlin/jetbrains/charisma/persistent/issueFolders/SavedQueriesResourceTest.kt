package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.pojo.POJO
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchRequest
import jetbrains.youtrack.persistent.XdSearchUser
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.joda.time.DateTime
import org.junit.jupiter.api.Test

class SavedQueriesResourceTest {
    companion object {
        /**
         * Project SQ with issues "one" and "two", root's saved search "Mine" made through `POST savedQueries` and jane's
         * private "Jane's", both for `project: SQ`.
         */
        private val stored by lazy {
            TestStart.started
            TestStart.asUser("root") {
                val project = TestStart.newProject("Saved", "SQ")
                for (title in listOf("one", "two")) TestStart.newIssue(project, title)
                ServiceLocator.getBean(SavedQueriesResource::class.java).post(POJO(jacksonObjectMapper().readTree("""{"name":"Mine","query":"project: SQ"}""")))
                val jane = XdUser.new { login = "sq-jane"; fullName = "Jane"; password = "secret" }
                XdSavedQuery.new { name = "Jane's"; query = "project: SQ"; date = DateTime.now(); searchRequest = XdSearchRequest.new(jane) }
            }
        }
    }

    /**
     * Runs [block] as the user on the resource, given the saved searches that `GET savedQueries` lists, by name.
     */
    private fun <T> asUser(login: String, block: SavedQueriesResource.(Map<String?, SavedQuery>) -> T): T {
        stored
        val resource = ServiceLocator.getBean(SavedQueriesResource::class.java)
        return TestStart.asUser(login) { resource.block((resource.get(null, null, null) as List<*>).map { it as SavedQuery }.associateBy { it.name }) }
    }

    @Test
    fun `a saved search is listed to its owner and its issues are the ones its query finds`() = asUser("root") { searches ->
        val issues = (getElementById(searches["Mine"]!!.id) as WatchFolderResource).getSubResource("issues") as SequenceGetter<*>
        assertEquals(setOf("one", "two"), (issues.get(null, null, null) as List<*>).map { (it as Issue).summary }.toSet())
    }

    @Test
    fun `others see a saved search only when it is shared with them`() = asUser("guest") { searches ->
        val shared = XdSavedQuery.all().toList().filter { it.owner == XdSearchUser.get() }.map { it.name }
        assertTrue(searches.keys.containsAll(shared) && shared.isNotEmpty(), "$shared in ${searches.keys}")
        assertTrue("Mine" !in searches && "Jane's" !in searches, searches.keys.toString())
    }
}
