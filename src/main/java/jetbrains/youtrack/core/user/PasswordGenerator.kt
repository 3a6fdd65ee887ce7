package jetbrains.youtrack.core.user

import jetbrains.exodus.core.crypto.MessageDigestUtil
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.security.SecretGenerationRegistrationHandler

/**
 * Gives users that never sign in with a password (integration and service users) a random one
 * that nobody knows; only its hash is stored, as for every password.
 */
object PasswordGenerator {
    fun generateFor(user: XdUser) {
        user.password = MessageDigestUtil.sha256(SecretGenerationRegistrationHandler.newSecret())
    }
}
