/*
 * Returns fixed description text for the CORS settings entity and ignores the builder it receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ResourceSharingDoc : ((GapDocStringBuilder) -> Any) {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "The Resource sharing (CORS) settings of the YouTrack service."
    }
}
