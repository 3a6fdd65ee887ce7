/*
 * Returns constant documentation text for the query stored in a saved search; the builder argument
 * is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object QueryDocLambda : (GapDocStringBuilder) -> (String) {
    override fun invoke(builder: GapDocStringBuilder): String = "The query that is saved in this search."
}
