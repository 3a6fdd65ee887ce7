package jetbrains.charisma.persistent

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources

import kotlin.reflect.KProperty1

/**
 * Exposes an issue's action list as a read-only sequence sub-resource.
 */
object IssueActionResourceFactory : ReadOnlyResourceFactory<Issue, List<IssueAction>> {
  override fun getSubResourceForEntity(parent: Issue,
                                       property: KProperty1<Issue, List<IssueAction>>,
                                       filter: ((Issue, Any?) -> Boolean)?): Any? {
    return object : ReadOnlySequenceWithSubResources<Issue, IssueAction>(parent, property) {
      /**
       * Each action is served as a single-value resource; the cast requires every IssueAction to
       * be a gap Entity.
       */
      override fun getElementResource(element: IssueAction) = singleValueWithSubResources(element as Entity)
    }
  }
};
