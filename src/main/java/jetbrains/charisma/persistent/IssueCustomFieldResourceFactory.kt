/*
 * Exposes an issue's custom fields as a read-only sequence sub-resource. Each field in the list is
 * served as its own element resource, built by singleValueWithSubResources instead of as a plain
 * value.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources
import kotlin.reflect.KProperty1

object IssueCustomFieldResourceFactory : ReadOnlyResourceFactory<Issue, List<IssueCustomField>> {

    override fun getSubResourceForEntity(parent: Issue,
                                         property: KProperty1<Issue, List<IssueCustomField>>,
                                         filter: ((Issue, Any?) -> Boolean)?): Any? = object : ReadOnlySequenceWithSubResources<Issue, IssueCustomField>(parent, property) {
        override fun getElementResource(element: IssueCustomField): Any {
            // Each custom field is wrapped by itself, so a request addressing one element gets a
            // resource for that single field.
            return singleValueWithSubResources(element)
        }
    }
}
