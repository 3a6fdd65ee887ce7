/*
 * Supplies the fixed overview sentence for the saved-search resource; the builder it receives is
 * ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderOverviewDoc : Function1<GapDocStringBuilder, Any> {
  operator override fun invoke(doc: GapDocStringBuilder): Any = "This resource lets you access and work with saved searches in YouTrack."
}
