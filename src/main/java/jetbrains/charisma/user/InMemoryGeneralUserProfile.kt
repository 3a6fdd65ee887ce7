/*
 * Gives the guest user a general profile in which only the filter folder, the last created issue
 * and the markdown choice can be changed. The time zone, date format, locale and the two toggles
 * are computed or fixed values. Their setters call `unsupported()`, which throws
 * `UnsupportedOperationException`. The time zone and date format are read from application
 * metadata on each access, so they follow changes to the application defaults.
 */
package jetbrains.charisma.user

import java.util.Locale

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.userService
import jetbrains.charisma.watchfolder.IssueRequestDataHolder
import jetbrains.youtrack.api.user.GeneralUserProfile
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdApplicationMetaData
import org.joda.time.DateTimeZone

class InMemoryGeneralUserProfile : GeneralUserProfile {
    override val user: XdUser get() = userService.guest
    @Volatile
    override var filterFolder: XdIssueFolder? = null
    @Volatile
    override var lastCreatedIssue: XdIssue? = null
    @Volatile
    override var useMarkdown: Boolean = true
    /**
     * Always reads false, and any assignment throws.
     */
    override var isTrackOnlineStatus: Boolean
        get() = false
        set(trackOnlineStatus) = unsupported()
    override var isSuggestBatchSilentApply: Boolean
        get() = false
        set(suggestBatchSilentApply) = unsupported()

    /**
     * Shared body for every rejected setter, so it never returns normally.
     */
    private fun unsupported() {
        throw UnsupportedOperationException("This user profile is immutable")
    }

    // Request-scoped time zone if present, otherwise the application default
    override var timeZone: DateTimeZone
        get() = IssueRequestDataHolder.dontCreate?.timeZone ?: transactional { xdApplicationMetaData.timezone }
        set(_) = unsupported()

    /**
     * Reads the application default on each access, and never returns a per-user value.
     */
    override var dateFieldFormat: String?
        get() = xdApplicationMetaData.defaultDateFieldFormat
        set(format) = unsupported()

    override val locale: Locale
        get() = XdApplicationMetaData.locale

    override fun setLocale(locale: Locale?) {
        unsupported()
    }
}
