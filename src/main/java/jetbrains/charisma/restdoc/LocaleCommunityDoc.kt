/*
 * Returns a fixed description of the community flag, which separates community-supported locales
 * from official translations.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleCommunityDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any =
        "Indicates whether this locale is supported by community. If `false`, the locale is official translation."
}
