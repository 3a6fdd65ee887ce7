package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import kotlinx.dnq.XdEntity

/**
 * Installs an entity's option text under each of its words: "Web Shop" is found by "Web" and by "Shop", the
 * second with matching start 4.
 */
abstract class XdSpaceSeparatedInstaller<T : XdEntity>(treeKey: PrefixCollectionKey<in BaseFieldValue<T>, *>)
    : XdOptionKeyInstaller<T>(treeKey) {

    override fun getKey(entity: T): Iterable<Pair<String, Int>> {
        val option = getOption(entity)
        return listOf(option to 0) + option.indices
                .filter { it > 0 && option[it - 1] == ' ' && option[it] != ' ' }
                .map { option.substring(it) to it }
    }
}
