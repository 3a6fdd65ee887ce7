/*
 * Specializes the keyword installer for entities keyed by one option string. Each entity maps to a
 * single key at position 0, and an update matters only when that string changes. Removal targets
 * tree entries whose field value equals the entity.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import kotlinx.dnq.XdEntity

abstract class XdOptionKeyInstaller<T : XdEntity>(treeKey: PrefixCollectionKey<in BaseFieldValue<T>, *>)
    : XdEntityKeywordInstaller<T, BaseFieldValue<T>>(treeKey) {

    protected abstract fun getOption(entity: T): String

    override fun getKey(entity: T): Iterable<Pair<String, Int>> = listOf(getOption(entity) to 0)

    override fun requiresUpdate(old: T, current: T): Boolean = getOption(old) != getOption(current)

    override fun createParamPredicate(expected: T): IPredicate? = IPredicate { param ->
        param is BaseFieldValue<*> && param.fieldValue == expected
    }
}
