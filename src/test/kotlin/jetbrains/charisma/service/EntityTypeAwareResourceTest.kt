package jetbrains.charisma.service

import javax.ws.rs.NotFoundException
import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class EntityTypeAwareResourceTest {
    /**
     * What `GET entityTypeAware/[typeName]` answers: the store's id of the type behind the REST type.
     */
    private fun persistentTypeId(typeName: String): String? = TestStart.asUser("root") {
        ServiceLocator.getBean(EntityTypeAwareResource::class.java).getTypeDescriptor(typeName).persistentTypeId
    }

    @Test
    fun `a stored REST type is described by the store's id of its entity type`() {
        TestStart.started
        val relates = TestStart.asUser("root") { XdIssueLinkPrototype.find("Relates")!!.entityId.typeId.toString() }
        assertEquals(relates, persistentTypeId("IssueLinkType"))
    }

    @Test
    fun `an unknown type, or one that is not stored, is not found`() {
        TestStart.started
        assertThrows<NotFoundException> { persistentTypeId("NoSuchType") }
        assertThrows<NotFoundException> { persistentTypeId("VisibilityGroups") }
    }
}
