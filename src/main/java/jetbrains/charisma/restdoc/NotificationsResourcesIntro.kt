/*
 * Yields constant intro text, which NotificationsChapter writes as the paragraph before its
 * resource list; the builder argument is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationsResourcesIntro : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any = "Below you can find the list of resources that let you work with this entity."
}
