package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectPin
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdDeletedUser
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UserMergeTest {
    /**
     * A project led and created by the user, pinned by the pinners.
     */
    private fun newProject(key: String, leader: XdUser, vararg pinners: XdUser) = XdProject.new {
        name = key; shortName = key; this.leader = leader; createdBy = leader
    }.also { project -> pinners.forEach { XdProjectPin.new { user = it; this.project = project; pinned = true } } }

    private fun pinned(user: XdUser) = XdProjectPin.query(XdProjectPin::user eq user).toList().map { it.project.shortName }.sorted()

    @Test
    fun `a merge gives the target the source's projects and pins without doubling one, a merge into the guest gives them to the deleted user`() {
        TestStart.started
        val handler = ServiceLocator.getBean(MiscUserMergeHandler::class.java)
        val (from, into, first) = transactional {
            val from = XdUser.new { login = "merged"; fullName = "Merged"; password = "secret" }
            val into = XdUser.new { login = "target"; fullName = "Target"; password = "secret" }
            newProject("MRGB", from, from, into)
            Triple(from, into, newProject("MRGA", from, from))
        }
        transactional { handler.userMerged(from, into) }
        transactional {
            assertEquals(into to into, first.leader to first.createdBy)
            assertEquals(listOf("MRGA", "MRGB") to listOf("MRGB"), pinned(into) to pinned(from))
            handler.userMerged(into, XdUser.findUser("guest")!!)
        }
        transactional { assertEquals(XdDeletedUser.get(), first.leader) }
    }
}
