/*
 * Keeps the property's back reference to its owning profile as a value.
 */
package jetbrains.youtrack.persistent

import kotlin.reflect.KProperty1

internal val XdUserProfileProperties2: KProperty1<XdUserProfileProperty, XdUserProfile> = XdUserProfileProperty::profile
