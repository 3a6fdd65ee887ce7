/*
 * Checks issue attachments over REST. Files uploaded to an issue or a comment are listed with
 * their name and size, downloaded whole or by byte range from their url, replaced by posted base64
 * content and no longer served once deleted. Each test makes its own project and issue and uploads
 * as root through the files parameter. Each url is cut after /api/ so it can be fetched as a path
 * of the same API.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class IssueAttachmentsTest {
    @Test
    fun `attached files are stored with their size and downloaded whole by their signed url`() {
        val issue = TestStart.postIssue(TestStart.postProject("Attached", "ATT"), "With files")
        val files = mapOf("a.txt" to "hello attachment", "b.txt" to "second file")
        // Both files go in one POST, and each map key is the file name the listing reports.
        val (status, answer) = TestStart.request("POST", "issues/$issue/attachments?fields=id", user = "root",
            files = files.mapValues { it.value.toByteArray() })
        assertEquals(200, status, answer)
        val attachments = TestStart.json("GET", "issues/$issue/attachments?fields=name,size,url")
        // Sizes are byte counts: hello attachment gives 16 and second file gives 11.
        assertEquals(files.mapValues { it.value.length.toLong() }, attachments.associate { it["name"].asText() to it["size"].asLong() })
        for (attachment in attachments) {
            // The download names no user, so the url alone must give access to the file.
            val (fileStatus, content, headers) = TestStart.request("GET", attachment["url"].asText().substringAfter("/api/"))
            assertEquals(200 to files[attachment["name"].asText()], fileStatus to content)
            // Content-Length must equal the body length, which is the byte count here because the
            // content is ASCII.
            assertEquals(content.length.toString(), headers["Content-Length"])
        }
    }

    @Test
    fun `a range request naming several ranges gets the first of them`() {
        val issue = TestStart.postIssue(TestStart.postProject("Ranged", "RANGED"), "With a ranged file")
        assertEquals(200, TestStart.request("POST", "issues/$issue/attachments", user = "root", files = mapOf("r.txt" to "0123456789".toByteArray())).first)
        val url = TestStart.json("GET", "issues/$issue/attachments?fields=url")[0]["url"].asText().substringAfter("/api/")
        // Two ranges are asked for, but only the first comes back: bytes 2 to 4 inclusive of the
        // ten-byte file. The answer is 206, the body is 234 and Content-Range is bytes 2-4/10.
        val (status, content, headers) = TestStart.request("GET", url, headers = mapOf("Range" to "bytes=2-4,7-8"))
        assertEquals(Triple(206, "234", "bytes 2-4/10"), Triple(status, content, headers["Content-Range"]))
    }

    @Test
    fun `a comment's deleted attachment leaves the comment and the issue, and its file is no longer served`() {
        val issue = TestStart.postIssue(TestStart.postProject("Detached", "DTCH"), "With a commented file")
        val comment = TestStart.json("POST", "issues/$issue/comments?fields=id", """{"text":"see the file"}""")["id"].asText()
        assertEquals(200, TestStart.request("POST", "issues/$issue/comments/$comment/attachments", user = "root", files = mapOf("c.txt" to "gone".toByteArray())).first)
        val attachment = TestStart.json("GET", "issues/$issue/attachments?fields=id,url")[0]
        // Deleting through the comment's path also removes the attachment from the issue's list,
        // as the next two reads check.
        assertEquals(204, TestStart.request("DELETE", "issues/$issue/comments/$comment/attachments/${attachment["id"].asText()}", user = "root").first)
        assertEquals(0, TestStart.json("GET", "issues/$issue/comments/$comment?fields=attachments(id)")["attachments"].size())
        assertEquals(0, TestStart.json("GET", "issues/$issue/attachments?fields=id").size())
        // The url read before the deletion now answers 404.
        assertEquals(404, TestStart.request("GET", attachment["url"].asText().substringAfter("/api/")).first)
    }

    @Test
    fun `content sent as a data url without a media type replaces the file`() {
        val issue = TestStart.postIssue(TestStart.postProject("Replaced", "RPLC"), "With a replaced file")
        assertEquals(200, TestStart.request("POST", "issues/$issue/attachments", user = "root", files = mapOf("r.txt" to "old".toByteArray())).first)
        val attachment = TestStart.json("GET", "issues/$issue/attachments?fields=id")[0]["id"].asText()
        // Nothing stands between data: and ;base64, so the data url has no media type; the stored
        // content is replaced, and the download below checks the new text.
        val (status, answer) = TestStart.request("POST", "issues/$issue/attachments/$attachment?fields=id", """{"base64Content":"data:;base64,bmV3"}""", user = "root")
        assertEquals(200, status, answer)
        val url = TestStart.json("GET", "issues/$issue/attachments/$attachment?fields=url")["url"].asText()
        assertEquals("new", TestStart.request("GET", url.substringAfter("/api/")).second)
    }
}
