/*
 * Provides the constant intro sentence for the related-resources chapter, the same for any builder
 * passed.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UserRestDocRelatedResourcesIntro : (GapDocStringBuilder) -> Any? {
  override fun invoke(p: GapDocStringBuilder): Any? {
    return ("Below you can find the list of resources that let you work with this entity.")
  }
}
