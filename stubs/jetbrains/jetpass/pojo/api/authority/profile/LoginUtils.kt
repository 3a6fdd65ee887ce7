// Stand-in for the sign-in service's login helper (jetbrains.jetpass.pojo.api.authority.profile.LoginUtils).
package jetbrains.jetpass.pojo.api.authority.profile

import java.util.UUID

object LoginUtils {
    /**
     * A new login made from [login] and a random suffix, for a user who gives [login] up.
     */
    @JvmStatic
    fun generate(login: String): String = login + "_" + UUID.randomUUID().toString().take(8)
}
