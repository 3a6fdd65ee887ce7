/*
 * Returns fixed description text for the read method and does not use the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ReadDoc : ((GapDocStringBuilder) -> Any) {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Read the Resource Sharing settings of your YouTrack service."
    }
}
