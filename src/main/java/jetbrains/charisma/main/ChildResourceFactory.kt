package jetbrains.charisma.main

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData

import kotlin.reflect.KMutableProperty1

/**
 * Serves the one entity a property holds as a ChildEntitySubResource of its parent.
 */
class ChildResourceFactory<P, C> : ResourceFactory<P, C> {
    override fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, C>, meta: MetaData<P, C>): Any =
        ChildEntitySubResource(parent as Entity, property, meta)
}
