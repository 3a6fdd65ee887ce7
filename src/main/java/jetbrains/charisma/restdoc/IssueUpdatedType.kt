/*
 * Returns Long's KClass, the same type as the Long? value of IssueUpdatedRef.
 */
package jetbrains.charisma.restdoc

import kotlin.reflect.KClass

internal object IssueUpdatedType : Function0<KClass<*>> {
    override operator fun invoke(): KClass<*> = Long::class
}
