/*
 * Declares an internal global flag, off by default, for sending the Referer header on outgoing
 * navigation; its key uses the single-r spelling, so lookups must match it.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

class AllowReferrerInExternalLinksFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.feature.allowReferer", false) {
    override val isInternal: Boolean
        get() = true

    override val displayedName: String
        get() = "Allow referer header"

    override val description: String
        get() = "Send Referrer HTTP header when navigating away from YouTrack"

    override val canBeSwitchedOff: Boolean
        get() = true
}
