/*
 * Returns a fixed text describing the watchers object for the issue and its duplicates. The
 * builder passed in does not affect the result.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueWatchersDoc : Function1<GapDocStringBuilder, Any> {
    override operator fun invoke(doc: GapDocStringBuilder): Any = "Object that contains data about users watching this issue or its duplicates."
}
