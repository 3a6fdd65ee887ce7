package jetbrains.youtrack.core.app

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/**
 * An app installed in the application: its name, icon and vendor.
 */
class XdAppPackage(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAppPackage>("AppPackage", TransientStoreContainer)

    var name by xdRequiredStringProp()
    var icon by xdStringProp()
    var vendorName by xdStringProp()
    var vendorEmail by xdStringProp()
    var vendorUrl by xdStringProp()
}

/**
 * A place of the application's pages where app widgets are shown, by the name the app gives it.
 */
class XdWidgetPlace(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdWidgetPlace>("WidgetPlace", TransientStoreContainer)

    var name by xdRequiredStringProp()
}
