/*
 * Exercises the users REST resource. It covers search by part of a name with ban and permission
 * filters, what the guest may see, changes to a user's groups, tags posted to a user, comment
 * templates, pinned projects and saved searches. Two shared users, pquill and the banned mquill,
 * are made once through the lazy quills property. Each test that uses them reads it first, which
 * starts the server and makes sure the users exist. Calls go as root, as the guest, or as pquill
 * with the password secret, and the tests compare status codes and the JSON fields they asked for.
 */
package jetbrains.charisma.persistence.user

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import jetbrains.exodus.core.crypto.MessageDigestUtil
import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserGroupRoot
import jetbrains.youtrack.core.transactional
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UsersResourceTest {
    companion object {
        /**
         * Peter Quill, and Meredith Quill, who is banned.
         */
        private val quills by lazy {
            TestStart.started
            transactional {
                XdUser.new { login = "pquill"; fullName = "Peter Quill"; password = MessageDigestUtil.sha256("secret") }
                XdUser.new { login = "mquill"; fullName = "Meredith Quill"; password = "secret"; banned = true }
            }
        }
    }

    /**
     * Logins that `GET users?query=[query]&[params]` lists to the user of [login].
     */
    private fun search(login: String, query: String, params: String = ""): Set<String> {
        quills
        // A login of guest becomes a null user, the form this class also uses to ask for the
        // guest's own id; fields=login cuts each item down to its login.
        return TestStart.json("GET", "users?query=$query&$params&fields=login", user = login.takeIf { it != "guest" }).map { it["login"].asText() }.toSet()
    }

    @Test
    fun `users are found by a word of their name and filtered by ban`() {
        // The word qui matches both Quills, banned or not; banned=false then drops Meredith.
        assertEquals(setOf("pquill", "mquill"), search("root", "qui"))
        assertEquals(setOf("pquill"), search("root", "qui", "banned=false"))
    }

    @Test
    fun `a permission filter keeps its holders, and a caller sees only the users it may read`() {
        // This is an empty query with only the permission filter: root holds ADMIN_UPDATE_APP, and
        // pquill does not.
        val admins = search("root", "", "permission=ADMIN_UPDATE_APP")
        assertTrue("root" in admins && "pquill" !in admins, admins.toString())
        // The guest finds neither Quill, because it may read neither user.
        assertEquals(setOf<String>(), search("guest", "qui"))
    }

    /**
     * Names of the groups of the user of [id], as root reads them.
     */
    private fun groupsOf(id: String): Set<String> =
        jacksonObjectMapper().readTree(TestStart.request("GET", "users/$id?fields=groups(name)", user = "root").second)["groups"].map { it["name"].asText() }.toSet()

    @Test
    fun `who may change groups adds a user to the posted groups, the user himself may not`() {
        quills
        // The groups are made and placed under the group root in one transaction, and their entity
        // id strings come out so the requests can name them.
        val (peter, guardians, ravagers) = transactional {
            val groups = listOf("Guardians", "Ravagers").map { XdUserGroup.new { name = it }.also { g -> XdUserGroupRoot.get().roots.add(g) } }
            listOf(XdUser.findUser("pquill")!!.entity.toIdString()) + groups.map { it.entity.toIdString() }
        }
        // Peter may not add a group through his own groups collection.
        assertEquals(403, TestStart.request("POST", "users/me/groups", """{"id":"$guardians"}""", user = "pquill:secret").first)
        // The status here is not checked; the read below shows that posting the groups field on
        // his own user did not add the group.
        TestStart.request("POST", "users/me", """{"groups":[{"id":"$guardians"}]}""", user = "pquill:secret")
        assertTrue("Guardians" !in groupsOf(peter))
        assertEquals(200, TestStart.request("POST", "users/$peter/groups", """{"id":"$guardians"}""", user = "root").first)
        assertTrue("Guardians" in groupsOf(peter))
        // After root posts both groups in the groups field, exactly these two groups are read
        // back, with Guardians listed once.
        assertEquals(200, TestStart.request("POST", "users/$peter", """{"groups":[{"id":"$guardians"},{"id":"$ravagers"}]}""", user = "root").first)
        assertEquals(setOf("Guardians", "Ravagers"), groupsOf(peter))
    }

    @Test
    fun `a tag posted to a user's tags becomes the user's, who may not change its owner is refused, an unknown tag is not found`() {
        quills
        val peter = transactional { XdUser.findUser("pquill")!!.entity.toIdString() }
        val tag = TestStart.json("POST", "tags?fields=id", """{"name":"Walkman"}""")["id"].asText()
        // Root posts the tag to Peter's tags, which makes Peter its owner, as the read of his tags
        // below shows.
        assertEquals(200, TestStart.request("POST", "users/$peter/tags", """{"id":"$tag"}""", user = "root").first)
        // the guest may not change a tag's owner
        assertEquals(403, TestStart.request("POST", "users/me/tags", """{"id":"$tag"}""").first)
        assertEquals(listOf("Walkman"), TestStart.json("GET", "users/$peter?fields=tags(name)")["tags"].map { it["name"].asText() })
        // An id that names no tag gives 404.
        assertEquals(404, TestStart.request("POST", "users/$peter/tags", """{"id":"0-99999"}""", user = "root").first)
    }

    @Test
    fun `comment templates are made under the user who posts them, an unknown owner is not found`() {
        quills
        // Each template is posted by pquill under users/me, so its owner is pquill.
        listOf("Thanks, Peter", "Fixed, Peter").forEach { TestStart.json("POST", "users/me/commentTemplates?fields=id", """{"text":"$it"}""", "pquill:secret") }
        // Naming an owner that does not exist gives 404, and no template is made.
        assertEquals(404, TestStart.request("POST", "users/me/commentTemplates", """{"text":"x","owner":{"id":"0-99999"}}""", "pquill:secret").first)
        val templates = TestStart.json("GET", "users/me/commentTemplates?fields=text,owner(login)", user = "pquill:secret")
        assertEquals(setOf("Thanks, Peter" to "pquill", "Fixed, Peter" to "pquill"), templates.map { it["text"].asText() to it["owner"]["login"].asText() }.toSet())
    }

    @Test
    fun `a pinned project is unpinned`() {
        val project = TestStart.postProject("Pinned", "PINNED")
        fun pinned() = TestStart.json("GET", "users/me/pinnedProjects?fields=shortName").map { it["shortName"].asText() }
        TestStart.json("POST", "users/me/pinnedProjects?fields=id", """{"id":"$project"}""")
        assertTrue("PINNED" in pinned())
        // A DELETE with the project id removes the pin and answers 204.
        assertEquals(204, TestStart.request("DELETE", "users/me/pinnedProjects/$project", user = "root").first)
        assertTrue("PINNED" !in pinned(), pinned().toString())
    }

    @Test
    fun `the guest pins no project he may not read`() {
        // A null user reads the guest's own id, which is used below to list his pins directly.
        val guest = TestStart.json("GET", "users/me?fields=id", user = null)["id"].asText()
        val project = TestStart.postProject("Unread", "UNREAD")
        // The guest may not read the project just made, so the pin is answered with 404, and his
        // pin list stays without it.
        assertEquals(404, TestStart.request("POST", "users/me/pinnedProjects", """{"id":"$project"}""").first)
        assertTrue("UNREAD" !in TestStart.json("GET", "users/$guest/pinnedProjects?fields=shortName").map { it["shortName"].asText() })
    }

    @Test
    fun `a user's saved searches are the ones he made, not the others he may read`() {
        // The saved search is made through the general collection; it must show up among the
        // user's own searches.
        TestStart.json("POST", "savedQueries?fields=id", """{"name":"Root's own","query":"by: root"}""")
        val own = TestStart.json("GET", "users/me/savedQueries?fields=name").map { it["name"].asText() }
        val readable = TestStart.json("GET", "savedQueries?fields=name").map { it["name"].asText() }
        // This passes only if at least one readable search is not the user's own, because
        // otherwise readable.any is false.
        assertTrue("Root's own" in own && readable.any { it !in own }, "$own of $readable")
    }
}
