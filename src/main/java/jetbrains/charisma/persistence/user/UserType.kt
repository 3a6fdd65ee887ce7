/*
 * An enum-style REST wrapper whose underlying XdUserType value is supplied by entityDelegate.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.user.XdUserType
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity

open class UserType : EnumXdEntity() {
    override val xdEntity: XdUserType by entityDelegate()
}
