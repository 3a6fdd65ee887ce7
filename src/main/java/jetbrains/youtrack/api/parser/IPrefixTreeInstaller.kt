package jetbrains.youtrack.api.parser

/**
 * Fills the prefix trees at start, once every tree is created; installers run in ascending ordinal.
 */
interface IPrefixTreeInstaller {
    fun install()

    fun getName(): String

    fun getOrdinal(): Int = 0
}
