/*
 * A stateless singleton that serves an issue-list profile's list of fields as a read-only
 * sequence, built by ReadOnlySequenceWithSubResources from the parent, the property and the
 * optional filter, which is passed on unchanged.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.keyword.FilterField
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import kotlin.reflect.KProperty1

/**
 * Serves the fields shown in a user's issue list as a read-only sequence.
 */
object VisibleFieldsResourceFactory : ReadOnlyResourceFactory<IssuesListUserProfile, List<FilterField>> {
    override fun getSubResourceForEntity(parent: IssuesListUserProfile, property: KProperty1<IssuesListUserProfile, List<FilterField>>,
                                         filter: ((IssuesListUserProfile, Any?) -> Boolean)?): Any? =
        ReadOnlySequenceWithSubResources(parent, property, filter)
}
