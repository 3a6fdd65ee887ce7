package jetbrains.charisma.maintenance.featureFlags

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FeatureFlagsTest {
    /**
     * What `GET admin/featureFlags` lists to the user: each flag's id and whether it is on.
     */
    private fun listAs(login: String?): Map<String, Boolean> {
        TestStart.started
        val (status, answer) = TestStart.request("GET", "admin/featureFlags?fields=id,enabled", user = login)
        assertEquals(200, status, answer)
        return jacksonObjectMapper().readTree(answer).associate { it["id"].asText() to it["enabled"].asBoolean() }
    }

    /**
     * Root's `POST admin/featureFlags/[id]` of whether the flag is on.
     */
    private fun switch(id: String, enabled: Boolean) =
        assertEquals(200, TestStart.request("POST", "admin/featureFlags/$id", """{"enabled":$enabled}""", user = "root").first)

    @Test
    fun `the flags list shows an administrator every flag and others the enabled ones`() {
        val all = listAs("root")
        assertTrue(all.containsValue(false), all.toString())
        assertEquals(all.filterValues { it }, listAs(null))
    }

    @Test
    fun `an administrator switches a global flag on and off`() {
        val flag = "jetbrains.youtrack.feature.landToLite"
        switch(flag, true)
        assertEquals(true, listAs("root")[flag])
        switch(flag, false)
        assertEquals(false, listAs("root")[flag])
    }

    @Test
    fun `an administrator switches a per-group flag on for all users and off`() {
        val flag = "jetbrains.youtrack.feature.privateAgentCommentByDefault"
        val groups = { TestStart.json("GET", "admin/featureFlags/$flag?fields=userGroups(name)")["userGroups"].map { it["name"].asText() } }
        switch(flag, true)
        assertEquals(listOf("All Users"), groups())
        switch(flag, false)
        assertEquals(emptyList<String>(), groups())
    }
}
