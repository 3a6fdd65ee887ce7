package jetbrains.youtrack.persistent.tag

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.isEmpty
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StarTest {
    /**
     * Stars or unstars the issue as root: whether it is starred, by the answer.
     */
    private fun star(issue: String, on: Boolean) =
        TestStart.json("POST", "issues/$issue/watchers?fields=hasStar", """{"hasStar":$on}""")["hasStar"].asBoolean()

    private fun tags(issue: String) = TestStart.json("GET", "issues/$issue?fields=tags(name)")["tags"].map { it["name"].asText() }

    @Test
    fun `starring an issue tags it with the user's star, unstarring takes it off, a guest gets none`() {
        val issue = TestStart.postIssue(TestStart.postProject("Stars", "STAR"), "starred")
        assertTrue(star(issue, true))
        assertEquals(listOf("Folders.Star"), tags(issue))
        // the star is no tag of the user's own choosing
        TestStart.asUser("root") { assertEquals(emptyList<Any>(), XdIssue.findById("STAR-1")!!.explicitTags) }
        assertEquals(false, star(issue, false))
        assertEquals(emptyList<String>(), tags(issue))
        // no request of the guest's reaches an issue of root's project
        TestStart.asUser("guest") {
            val watched = XdIssue.findById("STAR-1")!!.apply { watch() }
            assertTrue(watched.tags.isEmpty)
        }
    }
}
