package jetbrains.charisma.authentication

/**
 * The credentials a sign-in offers.
 */
class LoginContext(val login: String, val password: String)
