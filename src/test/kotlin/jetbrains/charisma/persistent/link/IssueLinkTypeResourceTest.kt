package jetbrains.charisma.persistent.link

import com.fasterxml.jackson.databind.ObjectMapper
import javax.ws.rs.ForbiddenException
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.charisma.main.TestStart
import jetbrains.gap.resource.pojo.POJO
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class IssueLinkTypeResourceTest {
    private val resource get() = ServiceLocator.getBean(IssueLinkTypeResource::class.java)

    /**
     * `POST issueLinkTypes` of the JSON [body] by the user of [login].
     */
    private fun create(login: String, body: String) = TestStart.asUser(login) { resource.post(POJO(ObjectMapper().readTree(body))) }

    @Test
    fun `an administrator creates a link type, which the list shows beside the seeded ones`() {
        TestStart.started
        create("root", """{"name":"Precedes","sourceToTarget":"precedes","targetToSource":"follows","directed":true}""")
        val types = TestStart.asUser("root") { (resource.get(null, null, null) as List<*>).associate { (it as IssueLinkType).name to it.targetToSource } }
        assertEquals("follows", types["Precedes"])
        assertEquals("depends on", types["Depend"])
    }

    @Test
    fun `a user without the admin update permission, or a directed type without its inward name, is refused`() {
        TestStart.started
        assertThrows<ForbiddenException> { create("guest", """{"name":"Causes","sourceToTarget":"causes","targetToSource":"is caused by"}""") }
        assertThrows<ConstraintsValidationException> { create("root", """{"name":"Causes","sourceToTarget":"causes","directed":true}""") }
    }
}
