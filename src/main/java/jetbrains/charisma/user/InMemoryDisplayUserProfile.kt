/*
 * Holds display preferences in plain fields, with no storage behind them. The profile is tied to
 * the guest user, so settings last only as long as this instance.
 */
package jetbrains.charisma.user

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.plugin.DisplayUserProfile
import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.user.XdUser


class InMemoryDisplayUserProfile : DisplayUserProfile {

    /**
     * Each field is volatile so a write on one thread is seen by later reads on others, though
     * read-then-write updates are not atomic.
     */
    @Volatile
    override var isExceptionsExpanded: Boolean = false

    @Volatile
    override var isShowSimilarIssues: Boolean = false

    @Volatile
    override var isShowPropertiesOnTheLeft: Boolean = false

    @Volatile
    override var isDistractionFreeMode: Boolean = false

    @Volatile
    override var isNaturalCommentsOrder: Boolean = true

    @Volatile
    override var isShowCommentsInActivityStream: Boolean = false

    @Volatile
    override var isShowWorkItemsInActivityStream: Boolean = false

    @Volatile
    override var isShowVcsChangesInActivityStream: Boolean = false

    @Volatile
    override var isShowLinksUnderDescription: Boolean = false

    @Volatile
    override var isLinksPanelExpanded: Boolean = true

    @Volatile
    override var isExpandChangesInActivityStream: Boolean = false

    /**
     * The in-memory default theme is the literal "default", while the persistent profile reads a
     * missing theme as an empty string.
     */
    @Volatile
    override var uiTheme: String = "default"

    @Volatile
    override var isUseAbsoluteDates: Boolean = false

    /**
     * Copied from the application default once, at construction, so later changes to that default
     * do not reach an existing instance.
     */
    @Volatile
    override var firstDayOfWeek: Int = xdApplicationMetaData.defaultFirstDayOfWeek

    @Volatile
    override var isShowReviewsInActivityStream: Boolean = false
    @Volatile
    override var showTooltips: Boolean = false

    /**
     * Always resolves to the guest user from the user service, looked up on each read.
     */
    override val user: XdUser
        get() = userService.guest
}
