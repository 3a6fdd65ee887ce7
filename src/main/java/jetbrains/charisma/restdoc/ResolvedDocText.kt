/*
 * Supplies the description of the resolved field. The text states that the value is a millisecond
 * UTC timestamp and that null marks an unresolved issue. The builder argument is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ResolvedDocText : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The timestamp in milliseconds indicating the moment when the issue was assigned a state that is considered to be resolved. Stored as a unix timestamp at UTC. <code>null</code> if the issue is still in an unresolved state."
    }
}
