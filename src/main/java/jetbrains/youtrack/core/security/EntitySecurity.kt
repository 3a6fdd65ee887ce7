package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

/**
 * Tells whether a user may perform an operation on an entity.
 */
interface EntitySecurity<T : XdEntity> {
    fun isAccessible(xdEntity: T, operation: Operation = Operation.READ, user: XdUser = loggedInUser): Boolean
}

/**
 * The security of the entities of one type; the security service finds it by [xdEntityType].
 */
interface PerTypeEntitySecurity<T : XdEntity> : EntitySecurity<T> {
    val xdEntityType: XdEntityType<T>
}

/**
 * Marks an entity class whose entities every user may access.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class AllowAllSecurity
