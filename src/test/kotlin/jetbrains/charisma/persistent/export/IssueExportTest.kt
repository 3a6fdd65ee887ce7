package jetbrains.charisma.persistent.export

import javax.ws.rs.BadRequestException
import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class IssueExportTest {
    /**
     * What `POST export/issues` answers root for the query, accepting [accept].
     */
    private fun export(accept: String, query: String) = TestStart.asUser("root") {
        ServiceLocator.getBean(IssueExportResource::class.java).export(accept, IssuesExportRequest().apply { this.query = query }).entity as String
    }

    @Test
    fun `a query's issues are exported as CSV and other formats are refused`() {
        TestStart.started
        TestStart.asUser("root") {
            TestStart.newIssue(TestStart.newProject("Exported", "EXP"), "one, \"two\"").apply { created = 0; updated = 0; votes = 3 }
        }
        val rows = export("text/csv", "project: EXP").lines().filter { it.isNotEmpty() }
        // The issue's update time is the store's, set when it was written.
        assertEquals("EXP-1,Exported,,\"one, \"\"two\"\"\",root,1970-01-01T00:00:00Z,,,,3", rows.drop(1).single().replace(Regex("Z,[^,]+Z,"), "Z,,"))
        assertThrows<BadRequestException> { export("application/pdf", "project: EXP") }
    }
}
