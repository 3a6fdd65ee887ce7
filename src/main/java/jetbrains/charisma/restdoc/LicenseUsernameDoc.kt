/*
 * Returns a fixed description of the username tied to the license, ignoring its builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object LicenseUsernameDoc: Function1<GapDocStringBuilder,String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Username used for license."
    }
}
