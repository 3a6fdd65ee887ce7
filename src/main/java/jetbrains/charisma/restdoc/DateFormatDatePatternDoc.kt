/*
 * Function object giving fixed description text for the datePattern property; the builder argument
 * is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object DateFormatDatePatternDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) : Any {
        return "Pattern that is applied when showing date."
    }
}
