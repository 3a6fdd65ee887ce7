package jetbrains.charisma.persistent.security

import com.fasterxml.jackson.databind.ObjectMapper
import java.net.URI
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistent.organization.organizationTreeKey
import jetbrains.gap.resource.pojo.POJO
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.parser.impl.PrefixTreesImpl
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import org.glassfish.jersey.internal.MapPropertiesDelegate
import org.glassfish.jersey.server.ContainerRequest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class OrganizationsResourceTest {
    private val resource get() = ServiceLocator.getBean(OrganizationsResource::class.java)

    /**
     * Names that `GET admin/organizations?sorting=natural` lists to root.
     */
    private fun list(): List<String?> {
        OrganizationsResource::class.java.getDeclaredField("args").apply { isAccessible = true }.set(resource,
            ContainerRequest(URI("http://localhost/api/"), URI("http://localhost/api/admin/organizations?sorting=natural"), "GET", null, MapPropertiesDelegate(), null).uriInfo)
        return TestStart.asUser("root") { (resource.get(null, null, null) as List<*>).map { (it as Organization).name } }
    }

    /**
     * Names of the values in the organizations tree of the search language; null while the tree is away.
     */
    private fun searchable(): List<String?>? = (prefixTrees as PrefixTreesImpl).takeIf { it.hasTree(organizationTreeKey) }
        ?.read(organizationTreeKey) { tree -> tree.findAll(null).map { it.name }.toList() }

    @Test
    fun `organizations come from the hub, and one stored is listed and searched for, once, while there is one`() {
        TestStart.started
        assertThrows<UnsupportedOperationException> { TestStart.asUser("root") { resource.post(POJO(ObjectMapper().readTree("""{"name":"Acme"}"""))) } }
        transactional { XdOrganization.new { key = "acme"; name = "Acme"; iconUrl = "/acme.png" } }
        assertEquals(listOf("Acme"), list())
        assertEquals(listOf("Acme"), searchable())
        transactional { XdOrganization.query(XdOrganization::name eq "Acme").first().delete() }
        assertEquals(emptyList<String>(), list())
        assertEquals(null, searchable())
        transactional { XdOrganization.new { key = "acme"; name = "Acme"; iconUrl = "/acme.png" } }
        assertEquals(listOf("Acme"), searchable())
    }
}
