package jetbrains.youtrack.parser.api

/**
 * The characters of a key in a prefix tree, normalized as the tree compares them.
 */
interface CharIterable : Iterable<Char> {
    override fun iterator(): Iterator<Char> = asString().iterator()

    fun asString(): String
}

interface CharIterableFactory {
    /**
     * The key made of the words from..to (both inclusive).
     */
    fun createWordsIterable(words: List<IWord>, from: Int, to: Int): CharIterable
}
