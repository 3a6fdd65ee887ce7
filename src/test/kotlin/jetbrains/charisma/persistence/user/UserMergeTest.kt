/*
 * Checks that MiscUserMergeHandler.userMerged moves the projects a merged user leads, and his
 * project pins, to the target user, and that a merge into the guest hands leadership to
 * XdDeletedUser instead. newProject builds each project over the REST API and puts the pinners on
 * its team with an admin role so they may pin it; pinned reads the stored pins back. The merges
 * run in transactional blocks, and the checks read entities in a later block so they see what the
 * merge stored.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.TestStart
import jetbrains.exodus.core.crypto.MessageDigestUtil
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectPin
import jetbrains.youtrack.core.persistent.user.XdAssignedRole
import jetbrains.youtrack.core.persistent.user.XdProjectScope
import jetbrains.youtrack.core.persistent.user.XdRole
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdDeletedUser
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.findById
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UserMergeTest {
    /**
     * A project that root makes through `POST admin/projects` with the user of [leader] as its leader, pinned by the
     * pinners of its team through `POST users/me/pinnedProjects`: its id.
     */
    private fun newProject(key: String, leader: String, vararg pinners: String): String {
        // The leader is named by entity id, so his id is read first, with that user signing in.
        val leaderId = TestStart.json("GET", "users/me?fields=id", user = leader)["id"].asText()
        val project = TestStart.json("POST", "admin/projects?fields=id", """{"name":"$key","shortName":"$key","leader":{"id":"$leaderId"}}""")["id"].asText()
        // a user pins a project he may read: the pinners join its team (users and teams come from the sign-in service)
        transactional {
            val xdProject = XdProject.findById(project)
            pinners.forEach { xdProject.team.users.add(XdUser.findUser(it)!!) }
            // The admin role on this project's scope, granted to the team, gives each pinner the
            // read access a pin needs.
            xdProject.team.grantedRoles.add(XdAssignedRole.new { role = XdRole.findOrCreateAdminRole(); scope = XdProjectScope.getOrCreate(xdProject) })
        }
        // Pins go through the API only after the transaction above has ended, so the team
        // membership is already stored when the pin requests arrive.
        pinners.forEach { TestStart.json("POST", "users/me/pinnedProjects?fields=id", """{"id":"$project"}""", it) }
        return project
    }

    /**
     * Short names of the projects the user has pinned, sorted so the comparison ignores the order
     * of the pin records.
     */
    private fun pinned(user: XdUser) = XdProjectPin.query(XdProjectPin::user eq user).toList().map { it.project.shortName }.sorted()

    @Test
    fun `a merge gives the target the source's projects and pins without doubling one, a merge into the guest gives them to the deleted user`() {
        TestStart.started
        val handler = ServiceLocator.getBean(MiscUserMergeHandler::class.java)
        // Both users are made in one transaction, and the pair is returned for use in the later
        // blocks.
        val (from, into) = transactional {
            listOf("merged" to "Merged", "target" to "Target").map { (login, name) -> XdUser.new { this.login = login; fullName = name; password = MessageDigestUtil.sha256("secret") } }
        }
        // MRGB is pinned by both users, so the target must not get a second pin for it; MRGA is
        // led and pinned by the merged user alone.
        newProject("MRGB", "merged", "merged", "target")
        val first = newProject("MRGA", "merged", "merged")
        transactional { handler.userMerged(from, into) }
        transactional {
            assertEquals(into, XdProject.findById(first).leader)
            // Expected: the target holds one pin each for MRGA and MRGB, while the merged user's
            // duplicate MRGB pin stays with him.
            assertEquals(listOf("MRGA", "MRGB") to listOf("MRGB"), pinned(into) to pinned(from))
            // This merge into the guest runs in the same transaction as the checks above, and its
            // effect is read in the next block.
            handler.userMerged(into, XdUser.findUser("guest")!!)
        }
        // After a merge into the guest, leadership goes to the deleted-user placeholder, not to
        // the guest.
        transactional { assertEquals(XdDeletedUser.get(), XdProject.findById(first).leader) }
    }
}
