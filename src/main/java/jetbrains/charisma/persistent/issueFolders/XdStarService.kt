package jetbrains.charisma.persistent.issueFolders

import java.util.Locale
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag

/**
 * The star: the tag each user marks favourite issues with.
 */
interface XdStarService {
    fun findStar(user: XdUser): XdIssueTag?

    fun findOrCreateStar(user: XdUser): XdIssueTag?

    fun getStarNameInLocale(locale: Locale): String

    fun isStar(tag: XdIssueTag): Boolean

    val starName: String
}
