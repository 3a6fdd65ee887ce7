/*
 * Returns a fixed text describing the last-update time as UTC milliseconds. This matches the Long?
 * value that IssueUpdatedRef reads.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueUpdatedDoc : Function1<GapDocStringBuilder, Any> {
    override operator fun invoke(doc: GapDocStringBuilder): Any = "The timestamp in milliseconds indicating the last update of the issue. Stored as a unix timestamp at UTC."
}
