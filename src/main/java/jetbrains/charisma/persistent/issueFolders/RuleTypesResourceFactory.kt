/*
 * Exposes a watch rule's list of rule types as a read-only sub-resource sequence.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources

import kotlin.reflect.KProperty1

object RuleTypesResourceFactory : ReadOnlyResourceFactory<WatchRule, List<UserWatchRuleType>> {
    override fun getSubResourceForEntity(parent: WatchRule, property: KProperty1<WatchRule, List<UserWatchRuleType>>, filter: ((WatchRule, Any?) -> Boolean)?): Any {
        return object : ReadOnlySequenceWithSubResources<WatchRule, UserWatchRuleType>(parent, property) {
            /**
             * Each rule type in the list becomes a single-value resource that can itself expose
             * sub-resources.
             */
            override fun getElementResource(element: UserWatchRuleType): Any = element.singleValueWithSubResources()
        }
    }
}
