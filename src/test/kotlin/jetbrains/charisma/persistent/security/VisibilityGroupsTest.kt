package jetbrains.charisma.persistent.security

import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistent.Project
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class VisibilityGroupsTest {
    companion object {
        /**
         * Project VIS, whose team is a group, and a group "Reviewers" that root is in.
         */
        private val project by lazy {
            TestStart.started
            transactional {
                val root = XdUser.findUser("root")!!
                XdUserGroupRoot.get().roots.add(XdUserGroup.new { name = "Reviewers" }.also { it.users.add(root) })
                TestStart.newProject("Visibility", "VIS")
            }
        }
    }

    /**
     * Names of the groups that `POST visibilityGroups` offers root in project VIS for the [prefix], paged by [skip] and [top].
     */
    private fun offered(prefix: String?, skip: Int? = null, top: Int? = null): List<String?> = TestStart.asUser("root") {
        val body = VisibilityGroups().apply { projects = listOf(XodusDatabase.wrap(Project::class.java, project.entity)); this.prefix = prefix; this.skip = skip; this.top = top }
        ServiceLocator.getBean(VisibilityGroupsResource::class.java).getGroups(body).visibilityGroups.map { it.name }
    }

    @Test
    fun `a project offers its team, then the user's own groups, then All Users`() {
        assertEquals(listOf("Visibility Team", "Reviewers", "All Users"), offered(null))
    }

    @Test
    fun `a prefix filters the groups in any case, and skip and top page the offer with All Users in it`() {
        assertEquals(listOf("All Users"), offered("ALL"))
        assertEquals(listOf("Reviewers"), offered(null, skip = 1, top = 1))
    }
}
