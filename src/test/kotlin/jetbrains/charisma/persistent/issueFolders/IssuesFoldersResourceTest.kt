package jetbrains.charisma.persistent.issueFolders

import java.net.URI
import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.glassfish.jersey.internal.MapPropertiesDelegate
import org.glassfish.jersey.server.ContainerRequest
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class IssuesFoldersResourceTest {
    @Test
    fun `the folders list the projects that the user may see`() {
        TestStart.started
        val resource = ServiceLocator.getBean(IssuesFoldersResource::class.java)
        val uriInfo = ContainerRequest(URI("http://localhost/api/"), URI("http://localhost/api/issueFolders"), "GET", null, MapPropertiesDelegate(), null).uriInfo
        IssuesFoldersResource::class.java.getDeclaredField("args").apply { isAccessible = true }.set(resource, uriInfo)
        val names = TestStart.asUser("root") {
            TestStart.newProject("Folders", "FLD")
            (resource.get(null, null, null) as List<*>).map { (it as IssueFolder).name }
        }
        assertTrue("Folders" in names, names.toString())
    }
}
