package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FeatureFlagsTest {
    /**
     * What `GET admin/featureFlags` lists to the user: each flag's id and whether it is on.
     */
    private fun listAs(login: String): Map<String, Boolean> {
        TestStart.started
        return TestStart.asUser(login) {
            (ServiceLocator.getBean(FeatureFlagsResource::class.java).get(null, null, null) as Iterable<*>)
                .associate { (it as FeatureFlag).let { flag -> flag.id to flag.enabled } }
        }
    }

    @Test
    fun `the flags list shows an administrator every flag and others the enabled ones`() {
        val all = listAs("root")
        assertTrue(all.containsValue(false), all.toString())
        assertEquals(all.filterValues { it }, listAs("guest"))
    }
}
