/*
 * Returns a constant description of the issue creation timestamp; the passed builder is never
 * used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CreatedDoc: (GapDocStringBuilder) -> Any {

    override fun invoke(doc: GapDocStringBuilder) = "The timestamp in milliseconds indicating the moment when the issue was created. Stored as a unix timestamp at UTC."

}
