package jetbrains.youtrack.persistent.tag

import jetbrains.charisma.main.TestStart
import kotlinx.dnq.query.isEmpty
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StarTest {
    private fun newIssue() = TestStart.newIssue(TestStart.newProject("Stars", "STAR"), "starred")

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
