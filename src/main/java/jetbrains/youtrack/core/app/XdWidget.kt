package jetbrains.youtrack.core.app

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.persistent.XdUserProfile
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

/**
 * A widget an app adds to a page of the application.
 */
class XdWidget(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdWidget>("Widget", TransientStoreContainer)

    /**
     * Null or empty when the widget has no settings.
     */
    var settingsSchemaPath by xdStringProp()

    /**
     * The app the widget belongs to.
     */
    var scriptPackage by xdLink1(XdAppPackage)

    /**
     * Where the widget is shown.
     */
    var place by xdLink1(XdWidgetPlace)

    /**
     * The profiles of the users who collapsed this widget.
     */
    val collapsedInProfiles by xdLink0_N(XdUserProfile::collapsedWidgets)
}
