/*
 * Checks what the visibilityGroups REST resource offers root for a project. The order is its team,
 * root's own groups, then All Users. Offers are filtered by a prefix, paged by skip and top, split
 * into recommended and other groups, and ordered by how often groups limit issues. Shared fixtures
 * are lazy companion values: reviewers creates the group and adds root once, and project forces
 * reviewers first so the group exists before VIS is made. Answers are compared as raw JSON text
 * built by names, so field order and the $type keys matter.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.util.findById
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VisibilityGroupsTest {
    companion object {
        /**
         * The id of the group "Reviewers" that root is in: the sign-in service puts users in groups.
         */
        private val reviewers by lazy {
            // The group is made over REST, then root is added to it by the returned id inside a
            // store transaction.
            TestStart.json("POST", "groups?fields=id", """{"name":"Reviewers"}""")["id"].asText().also { id ->
                transactional { XdUserGroup.findById(id).users.add(XdUser.findUser("root")!!) }
            }
        }

        /**
         * The id of project VIS, whose team is a group.
         */
        private val project by lazy { reviewers.let { TestStart.postProject("Visibility", "VIS") } }
    }

    /**
     * What `POST visibilityGroups` offers root in project VIS (or [inProject]) for the [prefix], paged by [skip] and [top], by name.
     */
    private fun offered(prefix: String?, skip: Int? = null, top: Int? = null, inProject: String = project): String {
        // A null prefix, skip or top is rendered by the template as JSON null; a non-null prefix
        // is quoted.
        val body = """{"projects":[{"id":"$inProject"}],"prefix":${prefix?.let { "\"$it\"" }},"skip":$skip,"top":$top}"""
        val (status, answer) = TestStart.request("POST", "visibilityGroups?fields=visibilityGroups(name)", body, user = "root")
        // Every offer must answer 200; the raw text is returned for exact comparison.
        assertEquals(200, status, answer)
        return answer
    }

    /**
     * Builds the expected JSON array for the given names, each with its UserGroup $type, in the
     * given order.
     */
    private fun names(vararg names: String) = names.joinToString(",", "[", "]") { "{\"name\":\"$it\",\"\$type\":\"UserGroup\"}" }

    @Test
    fun `a project offers its team, then the user's own groups, then All Users`() {
        // The exact match means no other group may be offered.
        assertEquals("{\"visibilityGroups\":${names("Visibility Team", "Reviewers", "All Users")},\"\$type\":\"VisibilityGroups\"}", offered(null))
    }

    @Test
    fun `a prefix filters the groups in any case, and skip and top page the offer with All Users in it`() {
        // Prefix ALL matches All Users regardless of case.
        assertEquals("{\"visibilityGroups\":${names("All Users")},\"\$type\":\"VisibilityGroups\"}", offered("ALL"))
        // Skipping one and taking one from the full offer leaves its second entry, Reviewers.
        assertEquals("{\"visibilityGroups\":${names("Reviewers")},\"\$type\":\"VisibilityGroups\"}", offered(null, skip = 1, top = 1))
    }

    @Test
    fun `a project's relevant groups are recommended apart from the others`() {
        val recommending = TestStart.postProject("Recommending", "REC")
        // Reviewers becomes a relevant group of the new project.
        TestStart.json("POST", "admin/projects/$recommending?fields=id", """{"relevantVisibilityGroups":[{"id":"$reviewers"}]}""")
        val (status, answer) = TestStart.request("POST", "visibilityGroups?fields=recommendedGroups(name),groupsWithoutRecommended(name)",
            """{"projects":[{"id":"$recommending"}]}""", user = "root")
        assertEquals(200, status, answer)
        // Recommended groups come first in the answer and hold Reviewers.
        assertTrue(answer.startsWith("{\"recommendedGroups\":${names("Reviewers")},\"groupsWithoutRecommended\":["), answer)
        // Reviewers appears exactly once, so it is not repeated among the other groups; splitting
        // on a name gives one more piece than it has occurrences.
        assertEquals(1, answer.split("Reviewers").size - 1, answer)
    }

    @Test
    fun `groups used equally often both come before a group used less`() {
        val ties = TestStart.postProject("Ties", "TIE")
        // All three names share the Knot prefix, so the offer can be filtered down to them.
        val (once, twice, alsoTwice) = listOf("Knot once", "Knot twice", "Knot also twice").map { name ->
            TestStart.json("POST", "groups?fields=id", """{"name":"$name"}""")["id"].asText()
        }
        TestStart.json("POST", "admin/projects/$ties?fields=id",
            """{"relevantVisibilityGroups":[{"id":"$once"},{"id":"$twice"},{"id":"$alsoTwice"}]}""")
        // Each pass makes a new issue in TIE and limits it to one group: once is used one time,
        // and the other two twice each.
        for (group in listOf(once, twice, twice, alsoTwice, alsoTwice)) {
            TestStart.json("POST", "issues/${TestStart.postIssue(ties, "secured")}?fields=id",
                """{"visibility":{"${'$'}type":"LimitedVisibility","permittedGroups":[{"id":"$group"}]}}""")
        }
        // Pulls the offered group names out of the answer in order.
        val offeredNames = Regex("\"name\":\"([^\"]+)\"").findAll(offered("Knot", inProject = ties)).map { it.groupValues[1] }.toList()
        // The two groups used twice fill the first two places in either order, so only the last
        // place is checked.
        assertEquals(listOf("Knot once"), offeredNames.drop(2), offeredNames.toString())
    }
}
