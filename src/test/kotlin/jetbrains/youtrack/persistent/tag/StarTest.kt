package jetbrains.youtrack.persistent.tag

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot
import kotlinx.dnq.query.isEmpty
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StarTest {
    /**
     * An issue of root's, stored raw: a new issue passes the licence's disk-space check, which no test can.
     */
    private fun newIssue() = XdIssue.wrap(XdIssue.session.newEntity(XdIssue.entityType)).apply {
        reporter = XdUser.findUser("root")!!
        updatedBy = reporter
        project = XdProject.new { name = "Stars"; shortName = "STAR"; leader = reporter; team = XdUserGroup.new { name = "Stars Team" } }
        XdUserGroupRoot.get().roots.add(project.team)
        numberInProject = project.nextIssueNumber()
        summary = "starred"
        created = System.currentTimeMillis()
    }

    @Test
    fun `starring an issue tags it with the user's star, unstarring takes it off, a guest gets none`() {
        TestStart.started
        val issue = TestStart.asUser("root") { newIssue().apply { watch() } }
        TestStart.asUser("root") {
            assertTrue(issue.hasStar())
            assertEquals(emptyList<Any>(), issue.explicitTags)
            issue.unwatch()
        }
        TestStart.asUser("guest") { issue.watch() }
        TestStart.asUser("root") {
            assertFalse(issue.hasStar())
            assertTrue(issue.tags.isEmpty)
        }
    }
}
