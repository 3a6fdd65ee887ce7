/*
 * Checks the admin/sslKeys REST resource. Root creates two keys. The default user is refused with
 * 403 when creating, listing or deleting. Root's delete then removes one key from the list.
 */
package jetbrains.charisma.ssl.keystore

import jetbrains.charisma.main.TestStart
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SslKeysResourceTest {
    @Test
    fun `keys made over REST join the key storage, listed to an administrator, who may delete one, and refused to others`() {
        val ids = listOf("mail-client-key", "jabber-key").map { TestStart.json("POST", "admin/sslKeys?fields=id", """{"name":"$it"}""")["id"].asText() }
        assertEquals(403, TestStart.request("POST", "admin/sslKeys?fields=id", """{"name":"guest-key"}""").first)
        // The list holds the keys in the order they were made.
        assertEquals(listOf("mail-client-key", "jabber-key"), TestStart.json("GET", "admin/sslKeys?fields=name").map { it["name"].asText() })
        assertEquals(403, TestStart.request("GET", "admin/sslKeys?fields=name").first)
        // The default user may not delete a key.
        assertEquals(403, TestStart.request("DELETE", "admin/sslKeys/${ids[0]}").first)
        // Root's delete of the same key answers 204.
        assertEquals(204, TestStart.request("DELETE", "admin/sslKeys/${ids[0]}", user = "root").first)
        assertEquals(listOf("jabber-key"), TestStart.json("GET", "admin/sslKeys?fields=name").map { it["name"].asText() })
    }
}
