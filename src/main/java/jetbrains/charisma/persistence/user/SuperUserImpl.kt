package jetbrains.charisma.persistence.user

/**
 * The legacy class of the "SuperUser" entity type.
 */
open class SuperUserImpl : UserImpl()
