package jetbrains.charisma.persistence.user

import java.util.Random
import jetbrains.exodus.core.crypto.MessageDigestUtil
import jetbrains.youtrack.security.SecretGenerationRegistrationHandler

/**
 * The legacy class of the "SystemUser" entity type: the login of the system user and a password
 * that nobody knows.
 */
open class SystemUserImpl : SuperUserImpl() {
    companion object {
        /**
         * Every system user singleton takes one, and logins are unique, so each call gives a new one.
         */
        fun getSystemUserName(): String = "system_" + Math.abs(Random().nextInt())

        fun getSystemUserPassword(): String = MessageDigestUtil.sha256(SecretGenerationRegistrationHandler.newSecret())
    }
}
