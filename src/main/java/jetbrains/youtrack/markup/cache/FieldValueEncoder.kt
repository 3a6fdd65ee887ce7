/*
 * Packs several nullable values into one string and reads them back lazily as a sequence. Each
 * non-null value sits between two delimiter characters and each null is written as a single marker
 * character.
 */
package jetbrains.youtrack.markup.cache

import kotlin.sequences.Sequence
import kotlin.sequences.sequence

class FieldValueEncoder {
    fun encodeValues(vararg fields: Any?): String {
        return fields.joinToString(separator = "") {
            it?.let { "$DELIMITER$it$DELIMITER" } ?: NULL_CS
        }
    }

    fun decodeValues(input:String): Sequence<String?> {
        return sequence {
            // start is -1 outside a value. For example, encodeValues("a", null, 7) decodes to "a",
            // null, "7", so non-null values always come back as strings.
            var start: Int = -1
            for (chr in input.withIndex()) {
                when {
                    chr.value == NULL -> yield(null)
                    chr.value == DELIMITER && start == -1 -> {
                        start = chr.index + 1
                    }
                    chr.value == DELIMITER && start != -1 -> {
                        yield(input.substring(start, chr.index))
                        start = -1
                    }
                }
            }
        }
    }

    companion object {
        const val DELIMITER = '\uFFFF'

        const val NULL = '\uFFFE'

        const val NULL_CS = "\uFFFE"
    }
}
