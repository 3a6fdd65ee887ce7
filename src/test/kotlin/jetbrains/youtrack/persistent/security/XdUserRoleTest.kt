/*
 * Checks createRoleWithCheck. Called twice for the same role and group with different projects, it
 * leaves one group role covering both projects rather than adding a second role.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdRole
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.findById
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class XdUserRoleTest {
    @Test
    fun `a group is given a role once, and then the role's further projects`() {
        val projects = listOf(TestStart.postProject("Roles A", "RLA"), TestStart.postProject("Roles B", "RLB"))
        TestStart.asUser("root") {
            val (first, second) = projects.map { XdProject.findById(it) }
            val group = first.team
            val role = XdRole.new { name = "Reviewer" }
            // The group's current roles are read fresh for each call, so the second call sees the
            // role made by the first.
            createRoleWithCheck(role, listOf(first), group.groupRoles.toList(), group)
            createRoleWithCheck(role, listOf(second), group.groupRoles.toList(), group)
            assertEquals(setOf(first, second), group.groupRoles.toList().single().projects.toList().toSet())
        }
    }
}
