package jetbrains.charisma.ssl.keystore

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SslKeysResourceTest {
    @Test
    fun `keys made over REST join the key storage, listed to an administrator and refused to others`() {
        for (name in listOf("mail-client-key", "jabber-key")) TestStart.json("POST", "admin/sslKeys?fields=id", """{"name":"$name"}""")
        assertEquals(listOf("mail-client-key", "jabber-key"), TestStart.json("GET", "admin/sslKeys?fields=name").map { it["name"].asText() })
        assertEquals(403, TestStart.request("GET", "admin/sslKeys?fields=name").first)
    }
}
