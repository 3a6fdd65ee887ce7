/*
 * Each call to invoke builds a new many-to-many link from a user profile to widgets, passing the
 * stored opposite property, names and both delete policies to the library.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.app.XdWidget
import kotlin.reflect.KProperty1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.XdManyToManyLink
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.entityTypeCompanion

// Lazily creates the profile's many-to-many link to widgets.
class XdUserProfileLinkFactory(val oppositeLink: KProperty1<*, *>?,
                               val propertyName: String?,
                               val oppositePropertyName: String?,
                               val onDelete: OnDeletePolicy,
                               val onTargetDelete: OnDeletePolicy) : () -> XdManyToManyLink<XdUserProfile, XdWidget> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): XdManyToManyLink<XdUserProfile, XdWidget> {
        // The opposite link must be a non-null widget property holding a profile query; onDelete
        // is passed before onTargetDelete, as in the constructor.
        return XdManyToManyLink(entityTypeCompanion<XdWidget>(), oppositeLink as KProperty1<XdWidget, XdMutableQuery<XdUserProfile>>, propertyName, oppositePropertyName, onDelete, onTargetDelete, false)
    }
}
