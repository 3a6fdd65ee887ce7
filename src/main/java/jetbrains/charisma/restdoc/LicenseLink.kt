/*
 * Returns a fixed HTML anchor labelled License; the builder is not read, so every call yields
 * identical markup.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object LicenseLink: Function1<GapDocStringBuilder,String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "<a href=\"resource-api-admin-globalSettings-license.xml\">License</a>"
    }
}
