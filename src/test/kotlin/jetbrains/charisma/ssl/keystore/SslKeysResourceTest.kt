package jetbrains.charisma.ssl.keystore

import javax.ws.rs.ForbiddenException
import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.ssl.XdKeyStorage
import jetbrains.youtrack.core.ssl.XdStorageEntry
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SslKeysResourceTest {
    /**
     * Names of the keys that `GET admin/sslKeys` lists to the user of [login].
     */
    private fun list(login: String): List<String?> = TestStart.asUser(login) {
        (ServiceLocator.getBean(SslKeysResource::class.java).get(null, null, null) as List<*>).map { (it as StorageEntry).name }
    }

    @Test
    fun `the keys of the key storage are listed to an administrator and refused to others`() {
        TestStart.started
        transactional { XdKeyStorage.get().entries.add(XdStorageEntry.new { name = "mail" }) }
        assertEquals(listOf("mail"), list("root"))
        assertThrows<ForbiddenException> { list("guest") }
    }
}
