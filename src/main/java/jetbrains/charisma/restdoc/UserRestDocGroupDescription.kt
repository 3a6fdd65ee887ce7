package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Paragraph text describing the user group entity.
 */
object UserRestDocGroupDescription : (GapDocStringBuilder) -> Any? {
  /**
   * The builder is unused; the returned string is the whole paragraph text.
   */
  override fun invoke(p: GapDocStringBuilder): Any? {
    return ("Represents a group of users.")
  }
}
