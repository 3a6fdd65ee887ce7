package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.net.URI
import jetbrains.charisma.main.TestStart
import jetbrains.gap.resource.pojo.POJO
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.glassfish.jersey.internal.MapPropertiesDelegate
import org.glassfish.jersey.server.ContainerRequest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TagsResourceTest {
    /**
     * The names that `GET tags?parameters` lists to the user, for the `query` parameter.
     */
    private fun list(login: String, query: String? = null, parameters: String = ""): Set<String?> {
        TestStart.started
        val resource = ServiceLocator.getBean("tagsResource") as TagsResource
        TagsResource::class.java.getDeclaredField("args").apply { isAccessible = true }.set(resource,
            ContainerRequest(URI("http://localhost/api/"), URI("http://localhost/api/tags?$parameters"), "GET", null, MapPropertiesDelegate(), null).uriInfo)
        return TestStart.asUser(login) { (resource.get(query, null, null) as List<*>).map { (it as Tag).name }.toSet() }
    }

    @Test
    fun `a created tag is the user's own and is listed, also by a part of its name`() {
        TestStart.started
        val created = TestStart.asUser("root") {
            val tag = (ServiceLocator.getBean("tagsResource") as TagsResource).post(POJO(jacksonObjectMapper().readTree("""{"name":"Backlog"}"""))) as Tag
            tag.xdEntity.owner.login
        }
        assertEquals("root", created)
        assertTrue("Backlog" in list("root"))
        assertEquals(setOf("Backlog"), list("root", "backl"))
        assertEquals(setOf("Backlog"), list("root", "backl", "sort=true"))
    }

    @Test
    fun `another user's tag is listed only when it is shared`() {
        TestStart.started
        TestStart.asUser("guest") {
            val guest = XdUser.findUser("guest")!!
            XdIssueTag.new { name = "guest's own"; owner = guest }
            XdIssueTag.new { name = "guest's shared"; owner = guest }.permittedReadUserGroups.add(xdAllUsersGroup)
        }
        for (parameters in listOf("", "sort=true")) {
            assertEquals(setOf("guest's shared"), list("root", "guest's", parameters))
        }
        assertTrue("guest's own" !in list("root") && "guest's shared" in list("root"))
    }
}
