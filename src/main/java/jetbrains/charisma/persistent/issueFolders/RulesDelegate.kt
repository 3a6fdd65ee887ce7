package jetbrains.charisma.persistent.issueFolders

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.core.watch.RuleType
import kotlin.reflect.KProperty

/**
 * The rule types a watch rule's mask holds, one bit per type.
 */
class RulesDelegate(private val rule: WatchRule, meta: PropertyMetaData<WatchRule, List<WatchRuleType>>) :
        PropertyDelegate<WatchRule, List<WatchRuleType>>(meta) {

    override fun getValue(thisRef: WatchRule, property: KProperty<*>): List<WatchRuleType> =
            RuleType.values().filter { rule.xdEntity[it] }.map { WatchRuleType(it) }

    override fun setValue(thisRef: WatchRule, property: KProperty<*>, value: List<WatchRuleType>) {
        // A rule type sent in a request is named by its id.
        val types = value.map { it.type ?: RuleType.valueOf(it.getPojoValue("id") as String) }
        rule.xdEntity.mask = types.fold(0) { mask, type -> mask or type.mask }
    }
}
