/*
 * Each call to invoke builds a new parent-to-children link from a user profile to its properties,
 * handing the stored opposite property and names to the library.
 */
package jetbrains.youtrack.persistent

import kotlin.reflect.KProperty1
import kotlinx.dnq.link.XdParentToManyChildrenLink
import kotlinx.dnq.util.entityTypeCompanion

// Lazily creates the profile's link to its child properties.
class XdUserProfileChildrenLinkFactory(val oppositeLink: KProperty1<*, *>?,
                                       val propertyName: String?,
                                       val oppositePropertyName: String?) : () -> XdParentToManyChildrenLink<XdUserProfile, XdUserProfileProperty> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): XdParentToManyChildrenLink<XdUserProfile, XdUserProfileProperty> {
        // oppositeLink must be non-null, since casting null to this non-null property type throws.
        return XdParentToManyChildrenLink(entityTypeCompanion<XdUserProfileProperty>(), oppositeLink as KProperty1<XdUserProfileProperty, XdUserProfile?>, propertyName, oppositePropertyName, false)
    }
}
