/*
 * Checks what creating a user sets up. A new ordinary user joins the group flagged as registered
 * users and gets a registration time, a 42-character secret and a profile. The undefined system
 * user gets the time, the secret and the profile but stays out of that group. All checks run
 * inside one transaction.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdDeletedUser
import jetbrains.youtrack.persistent.XdUndefinedUser
import kotlinx.dnq.query.contains
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UserRegistrationTest {
    @Test
    fun `a new user joins the registered-users group and gets a secret and a profile, a second system user gets those but not the group`() {
        TestStart.started
        // This is the lower bound for the system user's registration time, so it is read before
        // that user is fetched.
        val since = System.currentTimeMillis()
        transactional {
            val registered = XdUserGroup.new { name = "Registered users"; registeredUsersGroup = true }
            // The group is placed under the group root before the user is made, so membership can
            // be given at creation.
            XdUserGroupRoot.get().roots.add(registered)
            val user = XdUser.new { login = "newcomer"; fullName = "New Comer"; password = "secret" }
            assertTrue(registered.users.contains(user))
            assertTrue(user.registered > 0)
            assertEquals(42, user.secret?.length)
            assertNotNull(user.profile)
            // The deleted-user placeholder is fetched before the undefined user, and its result is
            // not checked.
            XdDeletedUser.get()
            val systemUser = XdUndefinedUser.get()
            assertTrue(systemUser.registered >= since)
            assertFalse(registered.users.contains(systemUser))
            assertEquals(42, systemUser.secret?.length)
            assertNotNull(systemUser.profile)
        }
    }
}
