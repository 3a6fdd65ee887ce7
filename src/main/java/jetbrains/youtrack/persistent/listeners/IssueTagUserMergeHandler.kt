/*
 * Moves or removes a user's issue tags when that user is deleted or merged into another account.
 * userDeleted always deletes the user's non-shared tags first, while userMerged does so only when
 * the target is a guest. A guest target is replaced by XdDeletedUser in both cases, and
 * reassignTags then moves the remaining tags and the star tag.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdDeletedUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.filterNotShared
import jetbrains.youtrack.persistent.starTag
import jetbrains.youtrack.persistent.tags

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class IssueTagUserMergeHandler : UserMergeHandler {
    override val priority: Int = 10000

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        deleteNonSharedTags(deleted)
        reassignTags(deleted, if (successor.isGuest) XdDeletedUser.get() else successor)
    }

    override fun userMerged(from: XdUser, into: XdUser) {
        if (into.isGuest) {
            deleteNonSharedTags(from)
            reassignTags(from, XdDeletedUser.get())
        } else {
            reassignTags(from, into)
        }
    }

    private fun deleteNonSharedTags(user: XdUser) {
        user.tags.filterNotShared().asSequence().forEach {
            it.delete()
        }
    }

    private fun reassignTags(from: XdUser, into: XdUser) {
        from.tags.asSequence().forEach {
            // Only explicit tags are handed over; other tags are left as they are here.
            if (it.explicit) {
                if (into.tags.query(XdIssueTag::name eq it.name).isNotEmpty) {
                    // A name clash among the target's tags gets a suffix, e.g. tag bugs from login
                    // ann becomes bugs_from_ann.
                    it.name = it.name + "_from_" + from.login
                }
                it.owner = into
            }
        }
        val fromStar = starService.findStar(from)
        val toStar = starService.findStar(into)
        if (fromStar != null) {
            // With no star of its own, the target adopts the source star; otherwise each starred
            // issue is moved onto the target's star.
            if (toStar == null) {
                fromStar.owner = into
                into.starTag = fromStar
            } else {
                fromStar.issues.asSequence().forEach {
                    it.tags.remove(fromStar)
                    it.tags.add(toStar)
                }
            }
        }
    }
}
