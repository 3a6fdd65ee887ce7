/*
 * Publicly readable resource giving the logo URL from the appearance settings of the application
 * metadata entity; its id is fixed to the class name.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.XodusDatabase

@RestPublic
class Logo : Entity() {
    override val id: String
        get() = Logo::class.java.simpleName

    val url: String
        get() = XodusDatabase.wrap(AppearanceSettings::class.java, xdApplicationMetaData.entity).logoUrl

    override fun isAccessible(): Boolean {
        return true
    }
}
