/*
 * Checks GET entityTypeAware, which maps a REST type name to the store's id of its entity type.
 * persistentTypeId pairs the status with that id, or with null when the answer has no such field.
 */
package jetbrains.charisma.service

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class EntityTypeAwareResourceTest {
    /**
     * What `GET entityTypeAware/[typeName]` answers root: the status and the store's id of the type behind the REST type.
     */
    private fun persistentTypeId(typeName: String) = TestStart.request("GET", "entityTypeAware/$typeName?fields=persistentTypeId", user = "root").run {
        first to ObjectMapper().readTree(second)["persistentTypeId"]?.asText()
    }

    @Test
    fun `a stored REST type is described by the store's id of its entity type`() {
        // Takes the id of the seeded Relates link type.
        val relates = TestStart.json("GET", "issueLinkTypes?fields=id,name").first { it["name"].asText() == "Relates" }["id"].asText()
        // An entity id reads as type id, a dash, then the local id; an id such as 12-3 gives 12 as
        // the expected type id.
        assertEquals(200 to relates.substringBefore('-'), persistentTypeId("IssueLinkType"))
    }

    @Test
    fun `an unknown type, or one that is not stored, is not found`() {
        assertEquals(404 to null, persistentTypeId("NoSuchType"))
        // VisibilityGroups is a REST type that is not stored, so it too gets 404.
        assertEquals(404 to null, persistentTypeId("VisibilityGroups"))
    }
}
