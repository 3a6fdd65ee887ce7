/*
 * Returns two HTML paragraphs that mark a property deprecated in favor of readSharingSettings and
 * say it is null when only the owner sees the search.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderDeprecatedDoc : Function1<GapDocStringBuilder, Any> {
  operator override fun invoke(doc: GapDocStringBuilder): Any = """<p>Deprecated. Use the <code>readSharingSettings</code> attribute instead.</p><p>Group of users that can see this saved search. If the saved search is visible only to its owner, this property is null.</p>"""
}
