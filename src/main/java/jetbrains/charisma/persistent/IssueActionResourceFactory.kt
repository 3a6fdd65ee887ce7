/*
 * Serves an issue's list of entity actions as a read-only sequence sub-resource, built from the
 * parent issue and the property that holds the list.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources

import kotlin.reflect.KProperty1

object IssueActionResourceFactory : ReadOnlyResourceFactory<Issue, List<EntityAction>> {
  override fun getSubResourceForEntity(parent: Issue,
                                       property: KProperty1<Issue, List<EntityAction>>,
                                       filter: ((Issue, Any?) -> Boolean)?): Any? {
    // A new anonymous sequence is built on each call, so no state carries over from one call to
    // the next.
    return object : ReadOnlySequenceWithSubResources<Issue, EntityAction>(parent, property) {
      /**
       * Each action is served as a single-value resource.
       */
      override fun getElementResource(element: EntityAction) = singleValueWithSubResources(element)
    }
  }
};
