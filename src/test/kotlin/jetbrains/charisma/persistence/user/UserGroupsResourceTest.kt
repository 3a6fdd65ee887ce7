package jetbrains.charisma.persistence.user

import javax.ws.rs.ForbiddenException
import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class UserGroupsResourceTest {
    /**
     * Names of the groups that `GET groups?query=` lists to the user of [login].
     */
    private fun list(login: String, query: String? = null): List<String?> = TestStart.asUser(login) {
        (ServiceLocator.getBean(UserGroupsResource::class.java).get(query, null, null) as List<*>).map { (it as UserGroup).name }
    }

    @Test
    fun `groups are listed to an administrator, also by the start of a word of the name`() {
        TestStart.started
        transactional { XdUserGroupRoot.get().roots.add(XdUserGroup.new { name = "Night Watch" }) }
        assertTrue(list("root").contains("Night Watch"))
        assertEquals(listOf("Night Watch"), list("root", "wat"))
        transactional { XdUserGroup.query(XdUserGroup::name eq "Night Watch").first().name = "Day Watch" }
        assertEquals(listOf("Day Watch"), list("root", "day"))
        assertEquals(emptyList<String>(), list("root", "night"))
    }

    @Test
    fun `a user without the group read permission is refused`() {
        TestStart.started
        assertThrows<ForbiddenException> { list("guest") }
    }
}
