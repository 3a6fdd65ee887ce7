package jetbrains.youtrack.gaprest

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RestBodiesTest {
    /**
     * Root's request that is refused: its status and the error it describes.
     */
    private fun refusal(path: String, body: String): Pair<Int, String> =
        TestStart.request("POST", path, body, user = "root").let { (status, answer) -> status to ObjectMapper().readTree(answer)["error_description"].asText() }

    private fun values(path: String, property: String, field: String) = TestStart.json("GET", path)[property].map { it[field].asText() }

    @Test
    fun `issuesGetter answers the description range each issue was sent, and stores none`() {
        val project = TestStart.postProject("Ranges", "RNG")
        val (first, second) = listOf("first", "second").map { TestStart.postIssue(project, it, "text of $it") }
        val answer = TestStart.json("POST", "issuesGetter?fields=idReadable,descriptionRange(startOffset,endOffset)",
            """[{"id":"$first"},{"id":"$second","descriptionRange":{"start":2,"end":6}},{"id":"$second-9"}]""")
        assertEquals("""[{"idReadable":"RNG-1","descriptionRange":null,"${'$'}type":"Issue"},""" +
            """{"idReadable":"RNG-2","descriptionRange":{"startOffset":2,"endOffset":6,"${'$'}type":"Range"},"${'$'}type":"Issue"}]""", answer.toString())
        assertEquals("null", TestStart.json("GET", "issues/$second?fields=descriptionRange")["descriptionRange"].toString())
    }
}
