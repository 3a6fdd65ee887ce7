package jetbrains.youtrack.api.parser

/**
 * A name of a field in queries. Flags tell where the name may stand: as a filter ("name: value"), after "has:" and
 * after "sort by:".
 */
class FieldAlias(val ordinal: Int, val alias: String, private val suggest: Boolean, vararg flags: AliasFlag) {
    val flags: Set<AliasFlag> = flags.toSet()

    constructor(ordinal: Int, alias: String, vararg flags: AliasFlag) : this(ordinal, alias, true, *flags)

    val isFilter: Boolean
        get() = AliasFlag.FILTER in flags

    val isHas: Boolean
        get() = AliasFlag.HAS in flags

    val isSort: Boolean
        get() = AliasFlag.SORT in flags

    fun shouldSuggest(): Boolean = suggest

    override fun toString(): String = alias
}

enum class AliasFlag {
    FILTER,
    HAS,
    SORT
}
