/*
 * A singleton factory exposes an Issue's List<UserTyping> property as a sub-resource that can only
 * be read.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import kotlin.reflect.KProperty1

object UserTypingResourceFactory : ReadOnlyResourceFactory<Issue, List<UserTyping>> {
    /**
     * Hands the parent, the property and the possibly null filter straight to the sequence
     * wrapper.
     */
    override fun getSubResourceForEntity(parent: Issue, property: KProperty1<Issue, List<UserTyping>>, filter: ((queriedEntity: Issue, entity: Any?) -> Boolean)?): Any =
        ReadOnlySequenceWithSubResources(parent, property, filter)
}
