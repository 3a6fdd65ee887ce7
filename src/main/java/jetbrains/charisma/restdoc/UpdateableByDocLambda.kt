/*
 * Returns fixed HTML documentation marking updateableBy as deprecated in favour of
 * updateSharingSettings; unlike that attribute's empty array, owner-only updating is described
 * here as null, and the builder is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdateableByDocLambda : (GapDocStringBuilder) -> (String) {
    override fun invoke(builder: GapDocStringBuilder): String = "<p>Deprecated. Use the <code>updateSharingSettings</code> attribute instead.</p><p>Group of users that can update this saved search. If only the owner of the saved search can update it, this property is null.</p>"
}
