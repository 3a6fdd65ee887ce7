/*
 * Initializes a new user profile for the given user and derives its UI defaults from the
 * simplified-UI feature flag.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.maintenance.featureFlags.landToLiteFeatureFlag
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdUserProfile

internal class UserProfileInit(private val user: XdUser) : (XdUserProfile) -> Unit {
  override fun invoke(profile: XdUserProfile) {
    profile.user = user
    // With the flag on, table view and quick-view mode are on, compact mode is off, and the
    // sidebar width is 240. With the flag off, each of these is reversed and the width is 300.
    profile.useSimplifiedUI = landToLiteFeatureFlag.isEnabled
    profile.issuesTableViewMode = profile.useSimplifiedUI
    profile.sidebarQuickViewMode = profile.useSimplifiedUI
    profile.compactMode = !profile.useSimplifiedUI
    profile.expandChangesInActivityStream = false
    profile.sivSidebarWidth = if (profile.useSimplifiedUI) 240 else 300
  }
}
