/*
 * REST view of a widget. Most properties come from stored fields or from the widget's script
 * package and placement, while collapsed is per user. Reading collapsed checks whether the widget
 * is in the logged-in user's profile set of collapsed widgets. updateFrom writes only that set.
 */
package jetbrains.charisma.persistent.app

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.app.XdWidget
import jetbrains.youtrack.core.security.getLoggedInUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.persistent.getProfile

import kotlinx.dnq.query.contains

@RestInternal
@SecondarySerializer
open class WidgetView: DatabaseEntity() {
    public override val xdEntity: XdWidget by entityDelegate()

    val key by string()
    val name by string()
    open val appName
        get() = xdEntity.scriptPackage.name
    open val appId
        get() = xdEntity.scriptPackage.xdId
    open val extensionPoint
        get() = xdEntity.place.name
    var indexPath by string()
    open val description by string()
    open val iconPath by string()
    open val appIconPath
        get() = xdEntity.scriptPackage.icon
    /**
     * The widget counts as configurable when a settings schema path is set; a null or empty path
     * counts as not configurable.
     */
    open val configurable
        get() = !xdEntity.settingsSchemaPath.isNullOrEmpty()
    open val expectedHeight by integer()
    open val expectedWidth by integer()
    open val defaultWidth by string()
    open val defaultHeight by string()
    open val collapsed: Boolean
        get() =  xdEntity in getProfile(getLoggedInUser()).collapsedWidgets
    open val vendorName
        get() = xdEntity.scriptPackage.vendorName
    open val vendorEmail
        get() = xdEntity.scriptPackage.vendorEmail
    open val vendorUrl
        get() = xdEntity.scriptPackage.vendorUrl

    override fun updateFrom(that: Entity) {
        that as WidgetView

        // This acts only when collapsed was sent. Adding or removing changes the current user's
        // profile, not the shared widget record.
        if (that.provides(WidgetView::collapsed)) {
            if (that.collapsed) {
                getProfile(getLoggedInUser()).collapsedWidgets.add(xdEntity)
            } else {
                getProfile(getLoggedInUser()).collapsedWidgets.remove(xdEntity)
            }
        }
    }

    override fun isAccessible() = true
}
