/*
 * Supplies the create method's permissions text as a fixed string and ignores the builder it
 * receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CreatePermissionsDoc : Function1<GapDocStringBuilder, Any> {
  operator override fun invoke(permissions: GapDocStringBuilder): Any = """Requires permissions: Create Watch Folder"""
}
