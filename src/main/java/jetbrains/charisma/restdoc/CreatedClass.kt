/*
 * Singleton function returning the KClass for Long on every invocation.
 */
package jetbrains.charisma.restdoc

import kotlin.reflect.KClass

object CreatedClass: () -> KClass<*> {

    override fun invoke() = Long::class

}
