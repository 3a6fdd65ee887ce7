package jetbrains.youtrack.persistent.security

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.user.XdRole
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class XdUserRoleTest {
    @Test
    fun `a group is given a role once, and then the role's further projects`() {
        TestStart.started
        TestStart.asUser("root") {
            val first = TestStart.newProject("Roles A", "RLA")
            val second = TestStart.newProject("Roles B", "RLB")
            val group = first.team
            val role = XdRole.new { name = "Reviewer" }
            createRoleWithCheck(role, listOf(first), group.groupRoles.toList(), group)
            createRoleWithCheck(role, listOf(second), group.groupRoles.toList(), group)
            assertEquals(setOf(first, second), group.groupRoles.toList().single().projects.toList().toSet())
        }
    }
}
