package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.job.XdDeleteTagUserJob
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.findById
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TagDeletionTest {
    @Test
    fun `deleted tags are taken off their issues and deleted by their user jobs, one right after the other`() {
        val tags = listOf("obsolete", "outdated").map { name ->
            val (status, body) = TestStart.request("POST", "tags?fields=id", """{"name":"$name"}""", user = "root")
            assertEquals(200, status, body)
            ObjectMapper().readTree(body)["id"].asText()
        }
        TestStart.asUser("root") {
            TestStart.newIssue(TestStart.newProject("Tagged", "TGD"), "tagged").apply { tags.forEach { this.tags.add(XdIssueTag.findById(it)) } }
        }
        tags.forEach { assertEquals(204, TestStart.request("DELETE", "tags/$it", user = "root").first) }
        val jobs = generateSequence {
            transactional { XdDeleteTagUserJob.all().toList().filter { "obsolete" in it.name!! || "outdated" in it.name!! }.map { it.state?.name to it.status } }
                .also { Thread.sleep(100) }
        }.take(100).first { jobs -> jobs.size == 2 && jobs.none { it.first == "PENDING" || it.first == "IN_PROGRESS" } }
        assertEquals(listOf("COMPLETED" to null, "COMPLETED" to null), jobs)
        transactional {
            assertEquals(emptyList<XdIssueTag>(), XdIssueTag.all().toList().filter { it.name == "obsolete" || it.name == "outdated" })
            assertEquals(emptyList<XdIssueTag>(), XdIssue.findById("TGD-1")!!.tags.toList())
        }
        assertEquals(404, TestStart.request("DELETE", "tags/${tags[0]}", user = "root").first)
    }
}
