/*
 * Adds exactly one list item, the RestCorsSettingsLink anchor, so the related list has a single
 * entry.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

internal object RestCorsRelatedResourcesList : Function1<GapDocStringBuilder, Unit> {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.li(RestCorsSettingsLink)
    }
}
