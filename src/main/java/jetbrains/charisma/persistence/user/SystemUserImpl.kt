package jetbrains.charisma.persistence.user

import jetbrains.exodus.core.crypto.MessageDigestUtil
import jetbrains.youtrack.security.SecretGenerationRegistrationHandler

/**
 * The legacy class of the "SystemUser" entity type: the login of the system user and a password
 * that nobody knows.
 */
open class SystemUserImpl : SuperUserImpl() {
    companion object {
        fun getSystemUserName(): String = "system"

        fun getSystemUserPassword(): String = MessageDigestUtil.sha256(SecretGenerationRegistrationHandler.newSecret())
    }
}
