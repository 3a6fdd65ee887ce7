/*
 * Cuts a snippet of text for a range, marking cut-off starts and ends with " ... ".
 */
@file:JvmName("TextSearchResultKt")

package jetbrains.charisma.persistent.issue

fun Range?.trim(text: String?, max: Int): String? {
    // A null range means the first max chars.
    val (start, end) = if (this != null) {
        startOffset to endOffset
    } else {
        0 to max
    }

    return if (text != null) {
        val descriptionLength = text.length
        // Both bounds are clamped to the text length; e.g. Range(90, 120) on 100 chars gives " ...
        // " plus the last 10 chars, with no trailing marker.
        val alignedEnd = Math.min(end, descriptionLength)
        val alignedStart = Math.min(start, descriptionLength)

        StringBuilder().apply {
            if (alignedStart > 0) {
                append(" ... ")
            }
            append(text.substring(alignedStart, alignedEnd))
            if (alignedEnd < descriptionLength) {
                append(" ... ")
            }
        }.toString()
    } else {
        null
    }
}
