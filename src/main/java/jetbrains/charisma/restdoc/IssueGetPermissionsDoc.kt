/*
 * Supplies the fixed permissions note for reading one issue: Read Issue, visibility restrictions,
 * and the lighter rule for reporters; the builder argument is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueGetPermissionsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(permissions: GapDocStringBuilder): Any {
        return "Requires permissions: Read Issue. If issue visibility is limited to some users or groups, user should be a part of this set or have Override Visibility Restrictions permission. For issue reporter only Create Issue permission is required."
    }
}
