/*
 * Returns a fixed description of the license ID and ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object LicenseIdDoc: Function1<GapDocStringBuilder,String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The ID of the license."
    }
}
