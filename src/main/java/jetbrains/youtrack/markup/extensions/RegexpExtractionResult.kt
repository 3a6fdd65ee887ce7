/*
 * Holds one extracted substring together with its start index and its exclusive end index in the
 * scanned text.
 */
package jetbrains.youtrack.markup.extensions

open class RegexpExtractionResult(val extracted: String, val start: Int, val end: Int)
