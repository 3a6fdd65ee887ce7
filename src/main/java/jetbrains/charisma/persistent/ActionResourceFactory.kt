/*
 * Exposes a property holding a list of EntityAction values as a read-only sub-resource. For a
 * parent entity it builds a sequence in which each action is wrapped as its own single-value
 * resource with sub-resources.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty1

class ActionResourceFactory<R: DatabaseEntity> : ReadOnlyResourceFactory<R, List<EntityAction>> {
    override fun getSubResourceForEntity(parent: R, property: KProperty1<R, List<EntityAction>>, filter: ((R, Any?) -> Boolean)?): Any {
        return object: ReadOnlySequenceWithSubResources<R, EntityAction>(parent, property) {
            /**
             * Each element becomes a nested resource rather than a plain value.
             */
            override fun getElementResource(element: EntityAction): Any {
                return element.singleValueWithSubResources()
            }
        }
    }

}
