/*
 * Returns fixed description text for the resource as a whole and does not use the builder
 * argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ResourceDoc : ((GapDocStringBuilder) -> Any) {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "This resource lets you work with the Resource Sharing settings of your YouTrack service."
    }
}
