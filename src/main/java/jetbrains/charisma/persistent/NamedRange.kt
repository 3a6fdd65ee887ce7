/*
 * An enum-style entity whose backing xdEntity is an XdNamedRange supplied by entityDelegate.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity

open class NamedRange : EnumXdEntity() {
  override val xdEntity: XdNamedRange by entityDelegate()
}
