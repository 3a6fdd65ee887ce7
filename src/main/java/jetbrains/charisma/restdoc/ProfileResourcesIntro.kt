/*
 * Supplies constant intro text identical to that of NotificationsResourcesIntro; the builder
 * argument is ignored on every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProfileResourcesIntro : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any = "Below you can find the list of resources that let you work with this entity."
}
