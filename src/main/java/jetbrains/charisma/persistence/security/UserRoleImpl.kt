package jetbrains.charisma.persistence.security

/**
 * The legacy class of the "UserRole" entity type; its data is read through XdUserRole.
 */
open class UserRoleImpl
