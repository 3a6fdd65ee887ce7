package jetbrains.charisma.persistent.export

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class IssueExportTest {
    /**
     * What `POST export/issues` answers root for the query, accepting [accept]: the status and the body.
     */
    private fun export(accept: String, query: String) =
        TestStart.request("POST", "export/issues", """{"query":"$query"}""", "root", headers = mapOf("Accept" to accept)).run { first to second }

    @Test
    fun `a query's issues are exported as CSV and other formats are refused`() {
        TestStart.postIssue(TestStart.postProject("Exported", "EXP"), """one, \"two\"""")
        val (status, csv) = export("text/csv", "project: EXP")
        assertEquals(200, status, csv)
        // The times of creation and update are now.
        val rows = csv.lines().filter { it.isNotEmpty() }.map { it.replace(Regex("""\d{4}-\d\d-\d\dT[\d:.]+Z"""), "T") }
        assertEquals("EXP-1,Exported,,\"one, \"\"two\"\"\",root,T,T,,,0", rows.drop(1).single())
        assertEquals(400, export("application/pdf", "project: EXP").first)
    }
}
