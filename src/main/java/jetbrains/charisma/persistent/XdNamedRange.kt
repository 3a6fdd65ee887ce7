/*
 * Defines a persistent enumeration type, "NamedRange", with thirteen fixed values from TODAY to
 * LAST_YEAR; code refers to each value through a companion property.
 */
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdNamedRange(entity: Entity) : XdEnumEntity(entity) {

    /**
     * The companion registers the type under "NamedRange" with TransientStoreContainer. Each
     * enumField delegate declares one value, and its empty init block gives that value no extra
     * data.
     */
    companion object : XdEnumEntityType<XdNamedRange>("NamedRange", TransientStoreContainer) {
        val TODAY by enumField { }
        val TOMORROW by enumField { }
        val YESTERDAY by enumField { }
        val LAST_WORKING_DAY by enumField { }
        val NEXT_WEEK by enumField { }
        val THIS_WEEK by enumField { }
        val NEXT_MONTH by enumField { }
        val NEXT_YEAR by enumField { }
        val THIS_MONTH by enumField { }
        val THIS_YEAR by enumField { }
        val LAST_WEEK by enumField { }
        val LAST_MONTH by enumField { }
        val LAST_YEAR by enumField { }
    }
}
