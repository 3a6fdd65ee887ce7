package jetbrains.charisma.keyword

import java.net.URI
import javax.ws.rs.BadRequestException
import jetbrains.charisma.main.TestStart
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.delegate.ReadOnlyEntityWithSubResources
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.glassfish.jersey.internal.MapPropertiesDelegate
import org.glassfish.jersey.server.ContainerRequest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.springframework.mock.web.MockHttpServletRequest

class FilterFieldsResourceTest {
    /**
     * Runs [block] as root on the resource, with `filterFields?parameters` as the request that Jersey injects.
     */
    private fun <T> asRoot(parameters: String, block: FilterFieldsResource.() -> T): T {
        TestStart.started
        val resource = ServiceLocator.getBean(FilterFieldsResource::class.java)
        FilterFieldsResource::class.java.getDeclaredField("args").apply { isAccessible = true }.set(resource,
            ContainerRequest(URI("http://localhost/api/"), URI("http://localhost/api/filterFields?$parameters"), "GET", null, MapPropertiesDelegate(), null).uriInfo)
        return TestStart.asUser("root") { resource.block() }
    }

    /**
     * The ids of the fields listed.
     */
    private fun FilterFieldsResource.ids() = (get(null, null, null) as List<*>).map { (it as FilterField).id }

    @Test
    fun `the predefined search fields are offered and a field suggests the values that begin with the prefix`() = asRoot("fieldTypes=predefined") {
        assertTrue(ids().containsAll(listOf("Project", "By", "Tag")), ids().toString())
        BaseApplication.setRequest(MockHttpServletRequest().apply { addParameter("prefix", "gu") })
        try {
            val values = (getElementById("By") as ReadOnlyEntityWithSubResources<*>).getSubResource("values") as SequenceGetter<*>
            assertEquals(listOf("guest"), (values.get(null, null, null) as List<*>).map { (it as FilterFieldValue).id })
        } finally {
            BaseApplication.setRequest(null)
        }
    }

    @Test
    fun `one context project drops the project field and an unknown one is refused`() {
        asRoot("") { TestStart.newProject("Fields", "FF") }
        asRoot("fieldTypes=predefined&fld=FF") { assertTrue("Project" !in ids() && "By" in ids(), ids().toString()) }
        asRoot("fieldTypes=predefined&fld=NOPE") { assertThrows<BadRequestException> { ids() } }
    }
}
