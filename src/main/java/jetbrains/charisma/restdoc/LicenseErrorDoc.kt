/*
 * Returns the fixed description text for a license error property, and ignores the builder passed
 * in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LicenseErrorDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "License error. If there is no error, this property is empty."
}
