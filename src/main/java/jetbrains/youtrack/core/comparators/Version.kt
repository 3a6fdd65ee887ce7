package jetbrains.youtrack.core.comparators

/**
 * A dotted version such as "2023.2.22656", ordered part by part as numbers; a missing part counts
 * as 0.
 */
class Version private constructor(private val text: String, private val parts: List<Int>) : Comparable<Version> {
    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val c = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    override fun equals(other: Any?) = other is Version && compareTo(other) == 0

    override fun hashCode() = parts.dropLastWhile { it == 0 }.hashCode()

    override fun toString() = text

    companion object {
        /**
         * Throws NumberFormatException when a part is not a number.
         */
        fun fromString(version: String) = Version(version, version.split(".").map { it.trim().toInt() })
    }
}
