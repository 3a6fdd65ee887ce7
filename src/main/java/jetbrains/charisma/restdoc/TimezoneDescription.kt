/*
 * Returns constant description text for the user's timezone, leaving the builder untouched.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object TimezoneDescription : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any = "Timezone of the user."
}
