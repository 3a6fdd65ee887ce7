/*
 * General settings of one user: default folder, last created issue, online-status and batch-apply
 * flags, time zone, date format, markup choice and locale.
 */
package jetbrains.youtrack.api.user

import java.util.Locale
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import org.joda.time.DateTimeZone

interface GeneralUserProfile {
    val user: XdUser

    var filterFolder: XdIssueFolder?
    var lastCreatedIssue: XdIssue?
    var isTrackOnlineStatus: Boolean
    var isSuggestBatchSilentApply: Boolean
    var timeZone: DateTimeZone
    var dateFieldFormat: String?
    var useMarkdown: Boolean

    /**
     * This is read-only, so changes go through setLocale. That method takes a null, while reading
     * always yields a Locale.
     */
    val locale: Locale

    /**
     * A null locale means the server's locale.
     */
    fun setLocale(locale: Locale?)
}
