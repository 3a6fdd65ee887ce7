/*
 * Adds list items: the object adds one li holding LicenseLink's anchor, while the receiver lambda
 * adds one li filled by systemSettingsLink.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

object RelatedResourcesList: Function1<GapDocStringBuilder,Unit> {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.li {
            LicenseLink(this)
        }
    }
}

val relatedResourcesList: GapDocStringBuilder.() -> Unit = {
    li {
        systemSettingsLink()
    }
}
