package jetbrains.charisma.main

import java.nio.file.Files
import jetbrains.youtrack.api.application.ApplicationState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    @Test
    fun `the start opens the store, runs the listener chain and stops at the licence step`() {
        assertEquals("YouTrackInit.Free_pack_license_is_invalid", TestStart.startError.message)
        assertTrue(Files.list(TestStart.databaseLocation.resolve("youtrack")).anyMatch { it.toString().endsWith(".xd") })
        assertEquals(ApplicationState.USER_SERVICE_INITIALIZED, TestStart.stoppedAt)
    }
}
