/*
 * Builds the read-only sub-resource for a user's saved queries. It is a sequence resource made
 * from the parent, the property and the optional filter. Each saved query in it is exposed as a
 * single-value resource with its own sub-resources.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.persistent.issueFolders.SavedQuery
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources

import kotlin.reflect.KProperty1

object UserSavedQueriesResourceFactory : ReadOnlyResourceFactory<User, List<SavedQuery>> {
    override fun getSubResourceForEntity(parent: User, property: KProperty1<User, List<SavedQuery>>, filter: ((User, Any?) -> Boolean)?): Any? {
        return object : ReadOnlySequenceWithSubResources<User, SavedQuery>(parent, property, filter) {
            override fun getElementResource(element: SavedQuery): Any {
                return element.singleValueWithSubResources()
            }
        }
    }
}
