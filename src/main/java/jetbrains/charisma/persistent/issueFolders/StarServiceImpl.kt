/*
 * Finds and creates each user's star tag, which is named by the localized "Folders.Star" message.
 * findStar reads the user's starTag through a cache entry keyed per user. findOrCreateStar falls
 * back to creating the tag, linking it to the user and writing it under the same cache key in the
 * current environment transaction. isStar compares tag names with the server-locale name only.
 */
package jetbrains.charisma.persistent.issueFolders

import java.util.Locale

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.charisma.persistent.getCachedValue
import jetbrains.youtrack.core.persistent.getPersistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.starTag

import org.springframework.stereotype.Service

@Service("starService")
open class StarServiceImpl : XdStarService {
    private val startNameId: String = "Folders.Star"
    override fun findStar(user: XdUser): XdIssueTag? {
        return getCachedValue(starKey(user)) { user.starTag }
    }

    override fun findOrCreateStar(user: XdUser): XdIssueTag? {
        val existingStar = findStar(user)
        if (existingStar != null) {
            return existingStar
        }

        // Created with the server-locale star name, which isStar then recognizes; findStar finds it as the user's star,
        // also in this transaction, whose cache has held that the user has none.
        return XdIssueTag.findOrCreate(user, starName)?.also {
            user.starTag = it
            // The safe calls skip this cache write when there is no current transaction.
            getPersistentEntityStore().currentTransaction?.environmentTransaction?.setUserObject(starKey(user), it)
        }
    }

    /**
     * Shared cache key built from the local entity id, so local id 42 gives "Star of 42". findStar
     * and findOrCreateStar must build it the same way.
     */
    private fun starKey(user: XdUser) = "Star of " + user.entityId.localId

    override fun getStarNameInLocale(locale: Locale): String {
        return localizer.getMsgInLocale(startNameId, locale)
    }

    override fun isStar(tag: XdIssueTag): Boolean {
        // This is an exact comparison with the server-locale name, and getStarNameInLocale plays
        // no part in it.
        return tag.name == starName
    }

    override val starName: String
        get() = localizer.localizedMsgInServerLocale(startNameId)
}
