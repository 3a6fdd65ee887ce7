/*
 * Adapts a stored user profile entity to the display profile contract by reading and writing its
 * fields on every access. Most flags map one to one. Exceptions and similar issues are stored as
 * negated flags, so the getter and setter both invert them. Two values that may be missing in
 * storage, theme and first day of week, get fallbacks on read.
 */
package jetbrains.charisma.user

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.plugin.DisplayUserProfile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdUserProfile
import jetbrains.youtrack.persistent.profile

class PersistentDisplayUserProfile(override val user: XdUser) : DisplayUserProfile {
    /**
     * Fetched once at construction, and every accessor below goes through this entity, so each
     * setter writes straight to storage.
     */
    private val profile: XdUserProfile = user.profile

    /**
     * Stored as a collapsed flag, so setting true writes exceptionsCollapsed = false and reading
     * inverts it back.
     */
    override var isExceptionsExpanded: Boolean
        get() = !profile.exceptionsCollapsed
        set(value) {
            profile.exceptionsCollapsed = !value
        }

    /**
     * Stored as a hide flag, so showing similar issues means hideSimilarIssues = false.
     */
    override var isShowSimilarIssues: Boolean
        get() = !profile.hideSimilarIssues
        set(value) {
            profile.hideSimilarIssues = !value
        }

    /**
     * From here on, flags map one to one onto same-named profile fields without inversion.
     */
    override var isShowPropertiesOnTheLeft: Boolean
        get() = profile.propertiesOnTheLeft
        set(value) {
            profile.propertiesOnTheLeft = value
        }

    override var isShowReviewsInActivityStream: Boolean
        get() = profile.showReviewsInActivityStream
        set(value) {
            profile.showReviewsInActivityStream = value
        }

    override var isShowVcsChangesInActivityStream: Boolean
        get() = profile.showVcsChangesInActivityStream
        set(value) {
            profile.showVcsChangesInActivityStream = value
        }

    override var isShowWorkItemsInActivityStream: Boolean
        get() = profile.showWorkItemsInActivityStream
        set(value) {
            profile.showWorkItemsInActivityStream = value
        }

    override var isShowCommentsInActivityStream: Boolean
        get() = profile.showCommentsInActivityStream
        set(value) {
            profile.showCommentsInActivityStream = value
        }

    override var isExpandChangesInActivityStream: Boolean
        get() = profile.expandChangesInActivityStream
        set(value) {
            profile.expandChangesInActivityStream = value
        }

    override var isNaturalCommentsOrder: Boolean
        get() = profile.naturalCommentsOrder
        set(value) {
            profile.naturalCommentsOrder = value
        }

    override var uiTheme: String
        get() = profile.uiTheme ?: ""
        set(value) {
            profile.uiTheme = value
        }

    override var isDistractionFreeMode: Boolean
        get() = profile.distractionFreeMode
        set(value) {
            profile.distractionFreeMode = value
        }

    override var isLinksPanelExpanded: Boolean
        get() = profile.linksPanelExpanded
        set(value) {
            profile.linksPanelExpanded = value
        }

    override var isUseAbsoluteDates: Boolean
        get() = profile.useAbsoluteDates
        set(value) {
            profile.useAbsoluteDates = value
        }

    override var firstDayOfWeek: Int
        get() = profile.firstDayOfWeek ?: xdApplicationMetaData.defaultFirstDayOfWeek
        set(value) {
            profile.firstDayOfWeek = value
        }

    override var isShowLinksUnderDescription: Boolean
        get() = profile.showLinksUnderDescription
        set(value) {
            profile.showLinksUnderDescription = value
        }

    override var showTooltips: Boolean
        get() = profile.showTooltips
        set(value) {
            profile.showTooltips = value
        }
}
