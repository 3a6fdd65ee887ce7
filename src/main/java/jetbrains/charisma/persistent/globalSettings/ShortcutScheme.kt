/*
 * Wraps an XdShortcutScheme database entity as an enum-style REST entity, resolved through
 * entityDelegate.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.shortcuts.XdShortcutScheme
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity

open class ShortcutScheme : EnumXdEntity() {
  override val xdEntity: XdShortcutScheme by entityDelegate()
}
