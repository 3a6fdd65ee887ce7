package jetbrains.youtrack.api.parser

/**
 * Registers a prefix tree at start; creators run in ascending ordinal.
 */
interface IPrefixTreeCreator {
    val ordinal: Int

    fun addPrefixTreeTo(trees: IPrefixTrees)
}
