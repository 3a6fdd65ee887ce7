/*
 * Returns fixed HTML for the deprecated visibleFor attribute that points readers to
 * readSharingSettings and says that null means only the owner sees the tag.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object VisibleForDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "<p>Deprecated. Use the <code>readSharingSettings</code> attribute instead.</p><p>Group of users that can see this tag. If the tag is visible only to its owner, this property is <code>null</code>.</p>"
    }
}
