/*
 * Gives each newly registered user, the super user included, a random 42-character secret made of
 * letters and digits, drawn from one SecureRandom held in the companion.
 */
package jetbrains.youtrack.security

import java.security.SecureRandom

import jetbrains.charisma.persistence.user.UserRegistrationHandler
import jetbrains.youtrack.core.persistent.user.XdUser

import org.apache.commons.lang3.RandomStringUtils
import org.springframework.stereotype.Component

@Component
class SecretGenerationRegistrationHandler : UserRegistrationHandler {
    override fun register(user: XdUser) {
        setupSecret(user)
    }

    override fun registerSuperUser(superUser: XdUser) {
        setupSecret(superUser)
    }

    private fun setupSecret(user: XdUser) {
        user.secret = newSecret()
    }

    companion object {

        private val secureRandom = newSecuredRandom()

        fun newSecuredRandom(): SecureRandom {
            // The first nextInt call makes the SHA1PRNG generator seed itself here rather than on
            // the first secret.
            return SecureRandom.getInstance("SHA1PRNG").apply { nextInt() }
        }

        /**
         * A start and end of 0 mean the whole character range, which is then filtered to letters
         * and digits.
         */
        fun newSecret(random: SecureRandom = secureRandom): String = RandomStringUtils.random(42, 0, 0, true, true, null, random)
    }
}
