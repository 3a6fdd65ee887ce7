/*
 * Returns fixed description text for the update method and does not use the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdateDoc : ((GapDocStringBuilder) -> Any) {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Change the Resource Sharing settings of your YouTrack service."
    }
}
