/*
 * Returns the fixed permissions text for updating an issue field, with separate requirements for
 * public and private fields and for the reporter versus others.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueFieldUpdatePermissions : Function1<GapDocStringBuilder, Any> {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "For a public field, Create Issue permission is required for the issue reporter and Update Issue permission otherwise. For a private field, Update Issue Private Fields is required."
    }
}
