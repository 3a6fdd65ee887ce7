package jetbrains.charisma.authentication

import jetbrains.exodus.core.crypto.MessageDigestUtil
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional

import org.springframework.stereotype.Component

@Component("authenticationManager")
class AuthenticationManager {
    /**
     * The user with the login of [context] when the password matches and the user is not banned; else null.
     * Passwords are stored as their SHA-256 digest.
     */
    fun authorize(context: LoginContext): XdUser? = transactional {
        XdUser.findUser(context.login)?.takeIf { !it.banned && it.password == MessageDigestUtil.sha256(context.password) }
    }
}
