/*
 * Returns fixed plain text saying which users can read or update a tag, and ignores the builder it
 * receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object PermittedUsersDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The list of users that can read or update a tag."
    }
}
