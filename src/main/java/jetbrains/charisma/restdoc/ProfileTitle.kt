/*
 * Returns fixed title text, which UserProfileDocChapter writes as its opening paragraph.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProfileTitle : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any = "Represents the user profile in YouTrack."
}
