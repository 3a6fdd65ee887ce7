/*
 * Models one piece of preview output, either a raw text fragment or an ellipsis marker, each
 * writing itself into a shared StringBuilder; equality uses both word and kind.
 */
package jetbrains.charisma.persistent.issue.highlight

class Token private constructor(val word: String?, val operation: Operation) {
    companion object {
        const val ELLIPSIS = " ... "
        /**
         * Equals the character count of ELLIPSIS; parseSnapshot uses it to decide whether skipping
         * leading text is worthwhile.
         */
        const val ELLIPSIS_LENGTH = 5

        fun raw(text: String?) = Token(text, Operation.RAW)

        fun ellipsis() = Token(null, Operation.ELLIPSIS)
    }

    fun append(builder: StringBuilder) {
        when (operation) {
            Operation.RAW -> builder.append(word)
            Operation.ELLIPSIS -> builder.append(ELLIPSIS)
        }
    }

    override fun hashCode(): Int {
        // Null and empty words hash alike, which is allowed because unequal tokens may share a
        // hash.
        return (if (word != null && word.isNotEmpty()) word.hashCode() else 0) xor operation.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Token) return false

        if (word != other.word) return false

        return operation == other.operation
    }

    override fun toString(): String {
        val builder = StringBuilder()
        this.append(builder)
        return builder.toString()
    }
}
