package jetbrains.charisma.ssl.keystore

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.ssl.XdKeyStorage
import jetbrains.youtrack.core.ssl.XdStorageEntry
import jetbrains.youtrack.core.transactional
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SslKeysResourceTest {
    @Test
    fun `the keys of the key storage are listed to an administrator, who may delete one, and refused to others`() {
        TestStart.started
        val id = transactional { XdStorageEntry.new { name = "mail" }.also { XdKeyStorage.get().entries.add(it) }.entity.id.toString() }
        assertEquals(200 to "[{\"name\":\"mail\",\"\$type\":\"StorageEntry\"}]", TestStart.request("GET", "admin/sslKeys?fields=name", user = "root").let { it.first to it.second })
        assertEquals(403, TestStart.request("GET", "admin/sslKeys?fields=name").first)
        assertEquals(403, TestStart.request("DELETE", "admin/sslKeys/$id").first)
        assertEquals(204 to "", TestStart.request("DELETE", "admin/sslKeys/$id", user = "root").let { it.first to it.second })
        assertEquals(200 to "[]", TestStart.request("GET", "admin/sslKeys?fields=name", user = "root").let { it.first to it.second })
    }
}
