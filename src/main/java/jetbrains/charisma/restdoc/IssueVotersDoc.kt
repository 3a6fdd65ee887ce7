/*
 * Returns a fixed text describing the voters object, which covers the issue and its duplicates.
 * The builder passed in does not affect the result.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueVotersDoc : Function1<GapDocStringBuilder, Any> {
    override operator fun invoke(doc: GapDocStringBuilder): Any = "Object that contains data about voters for the issue and for its duplicates."
}
