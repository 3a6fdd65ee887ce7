package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.main.TestStart
import jetbrains.gap.resource.pojo.bind
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GlobalSettingsTest {
    private val resource get() = ServiceLocator.getBean(GlobalSettingsResource::class.java)

    @Test
    fun `admin global settings read and write the stored settings`() {
        TestStart.started
        val body = bind(ObjectMapper().readTree("""{"notificationSettings":{"emailSettings":{"isEnabled":true,"port":2525}}}"""), GlobalSettings::class.java)
        TestStart.asUser("root") { resource.post(body) }
        TestStart.asUser("root") {
            val settings = resource.get() as GlobalSettings
            assertEquals("http://localhost:8080", settings.systemSettings.baseUrl)
            assertEquals(2525, settings.notificationSettings.emailSettings.port)
        }
    }
}
