/*
 * Returns fixed HTML for the deprecated updateableBy attribute that points readers to
 * updateSharingSettings and says that null means only the owner can update the tag.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdateableByDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "<p>Deprecated. Use the <code>updateSharingSettings</code> attribute instead.</p><p>Group of users that can update this tag. If only the tag's owner can update it, this property is <code>null</code>.</p>"
    }
}
