package jetbrains.charisma.persistent.issue

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * The users who watch an issue, directly or through its duplicates.
 */
interface WatchersCalculator {
    val issue: XdIssue

    /** -1 until the watchers are calculated. */
    val size: Int

    val watchers: Iterable<XdUser>

    /** Each watcher of a duplicate with the duplicate they watch. */
    val duplicatesWatchers: Map<XdUser, XdIssue>

    fun isStarrer(user: XdUser): Boolean

    fun isDuplicateStarrer(user: XdUser): Boolean

    fun isCalculated(): Boolean
}
