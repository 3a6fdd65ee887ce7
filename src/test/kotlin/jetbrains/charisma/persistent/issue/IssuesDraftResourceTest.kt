package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistence.user.draft.DraftsProvider
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.asSequence
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class IssuesDraftResourceTest {
    @Test
    fun `a draft is made from the posted summary and project`() {
        TestStart.started
        val project = TestStart.asUser("root") { TestStart.newProject("Drafted", "DRF").entity.toIdString() }
        // the answer carries the draft; what is stored is read from the store
        for (summary in listOf("First draft", "Second draft")) {
            TestStart.request("POST", "users/me/drafts", """{"summary":"$summary","project":{"id":"$project"}}""", user = "root")
        }
        val drafts = TestStart.asUser("root") {
            DraftsProvider(XdUser.findUser("root")!!).getOrderedDrafts().asSequence().filter { it.project.shortName == "DRF" }.map { it.summary }.toSet()
        }
        assertEquals(setOf("First draft", "Second draft"), drafts)
    }
}
