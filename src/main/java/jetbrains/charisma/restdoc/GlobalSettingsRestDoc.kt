/*
 * Wraps GlobalSettingsRestDocDefinition in a GapDocContainer so it can be used as a documentation
 * container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class GlobalSettingsRestDoc : GapDocContainer(GlobalSettingsRestDocDefinition)
