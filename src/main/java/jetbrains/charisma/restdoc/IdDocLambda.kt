/*
 * Supplies fixed documentation text for a saved search's ID; the builder argument is never read,
 * so the result never varies.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IdDocLambda : (GapDocStringBuilder) -> (String) {
    override fun invoke(builder: GapDocStringBuilder): String = "The ID of the saved search."
}
