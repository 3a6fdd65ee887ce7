/*
 * Supplies a fixed license description string; the passed builder is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LicenseDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "License information."
}
