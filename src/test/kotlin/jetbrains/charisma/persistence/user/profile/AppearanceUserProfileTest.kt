package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AppearanceUserProfileTest {
    /**
     * Root's `users/{id}/profiles/appearance`.
     */
    private fun appearance() = (XodusDatabase.wrap(User::class.java, XdUser.findUser("root")!!.entity) as User).profiles.appearance

    @Test
    fun `the recognized-text sidebar is stored apart from compact mode`() {
        TestStart.started
        val compact = TestStart.asUser("root") { appearance().compactMode }
        TestStart.asUser("root") { appearance().recognizedTextSidebarExpanded = !compact }
        TestStart.asUser("root") {
            assertEquals(compact, appearance().compactMode)
            assertEquals(!compact, appearance().recognizedTextSidebarExpanded)
        }
    }
}
