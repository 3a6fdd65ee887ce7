/*
 * Exposes named integer, boolean and string statistics parameter maps, each empty by default, so
 * implementers override only what they supply.
 */
package jetbrains.charisma.statistics

interface StatisticsCommonParamsProvider {
    val intParams: Map<String, Int>
        get() = emptyMap()
    val boolParams: Map<String, Boolean>
        get() = emptyMap()
    val stringParams: Map<String, String>
        get() = emptyMap()
}
