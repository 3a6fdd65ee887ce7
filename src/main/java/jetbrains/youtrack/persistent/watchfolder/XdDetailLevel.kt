/*
 * Enum entity with three detail levels kept in a transient store container. Each level carries an
 * ord value from 0 to 2.
 */
package jetbrains.youtrack.persistent.watchfolder

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer

import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.enumField
import kotlinx.dnq.xdIntProp

open class XdDetailLevel(entity: Entity) : XdEnumEntity(entity) {
  companion object : XdEnumEntityType<XdDetailLevel>("DetailLevel", TransientStoreContainer) {
    val SUMMARY by enumField { ord = 0 }
    val PROPERTIES by enumField { ord = 1 }
    val DESCRIPTION by enumField { ord = 2 }
  }

  /**
   * Stored integer that ranks the levels: SUMMARY 0, PROPERTIES 1, DESCRIPTION 2.
   */
  var ord by xdIntProp()
}
