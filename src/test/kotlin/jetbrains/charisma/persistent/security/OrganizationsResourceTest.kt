/*
 * Checks that organizations cannot be created over REST. One stored directly in the store is
 * listed by admin/organizations and appears in the search language's organizations prefix tree.
 * searchable casts prefixTrees to PrefixTreesImpl to read that tree and returns null when the tree
 * is absent. This lets the test see the tree dropped when the last organization is deleted and
 * rebuilt when one is stored again.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistent.organization.organizationTreeKey
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.parser.impl.PrefixTreesImpl
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class OrganizationsResourceTest {
    /**
     * Names that `GET admin/organizations?sorting=natural` lists to root.
     */
    private fun list() = TestStart.json("GET", "admin/organizations?fields=name&sorting=natural").map { it["name"].asText() }

    /**
     * Names of the values in the organizations tree of the search language; null while the tree is away.
     */
    private fun searchable(): List<String?>? = (prefixTrees as PrefixTreesImpl).takeIf { it.hasTree(organizationTreeKey) }
        ?.read(organizationTreeKey) { tree -> tree.findAll(null).map { it.name }.toList() }

    @Test
    fun `organizations come from the hub, and one stored is listed and searched for, once, while there is one`() {
        // Root's post is refused with 405, and the answer says the operation is for the hub only.
        val (status, answer) = TestStart.request("POST", "admin/organizations?fields=id", """{"name":"Acme"}""", "root")
        assertEquals(405, status)
        assertTrue(answer.contains("allowed only in hub"), answer)
        // The hub's organizations are stored as it sends them.
        transactional { XdOrganization.new { key = "acme"; name = "Acme"; iconUrl = "/acme.png" } }
        assertEquals(listOf("Acme"), list())
        // The stored organization is in the search tree exactly once.
        assertEquals(listOf("Acme"), searchable())
        transactional { XdOrganization.query(XdOrganization::name eq "Acme").first().delete() }
        // Deleting the only organization empties the list.
        assertEquals(emptyList<String>(), list())
        // With no organization left, the tree itself is gone, not just empty.
        assertEquals(null, searchable())
        transactional { XdOrganization.new { key = "acme"; name = "Acme"; iconUrl = "/acme.png" } }
        // Storing one again brings the tree back with a single entry.
        assertEquals(listOf("Acme"), searchable())
    }
}
