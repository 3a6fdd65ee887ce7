/*
 * Tags two issues, deletes both tags, and checks that each deletion's user job completed, that the
 * tags are gone from the tag list and from the issue, and that a second delete answers 404.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TagDeletionTest {
    @Test
    fun `deleted tags are taken off their issues and deleted by their user jobs, one right after the other`() {
        val issue = TestStart.postIssue(TestStart.postProject("Tagged", "TGD"), "tagged")
        val tags = listOf("obsolete", "outdated").map { name ->
            TestStart.json("POST", "tags?fields=id", """{"name":"$name"}""")["id"].asText().also { TestStart.json("POST", "issues/$issue/tags?fields=id", """{"id":"$it"}""") }
        }
        // The issue lists its tags in the order they were added.
        assertEquals(listOf("obsolete", "outdated"), TestStart.json("GET", "issues/$issue?fields=tags(name)")["tags"].map { it["name"].asText() })
        tags.forEach { assertEquals(204, TestStart.request("DELETE", "tags/$it", user = "root").first) }
        // Only the ended jobs whose text names one of the two tags are taken, so jobs of other
        // tests do not count.
        val jobs = TestStart.endedJobs { "obsolete" in it || "outdated" in it }
        // Both jobs end COMPLETED with a null status.
        assertEquals(listOf("COMPLETED null", "COMPLETED null"), jobs.map { "${it["state"]["name"].asText()} ${it["status"]}" })
        assertEquals(emptyList<String>(), TestStart.json("GET", "tags?fields=name").map { it["name"].asText() }.filter { it == "obsolete" || it == "outdated" })
        assertEquals("[]", TestStart.json("GET", "issues/$issue?fields=tags(name)")["tags"].toString())
        assertEquals(404, TestStart.request("DELETE", "tags/${tags[0]}", user = "root").first)
    }
}
