/*
 * Keeps one user's pin choices for watch folders, in two independent sets: a general one and one
 * read and written by the Helpdesk methods through the hd links. A folder whose pinnedByDefault is
 * true counts as pinned unless it sits in the matching unpinned-default link. Any other folder
 * counts as pinned only when it sits in the matching pinned link. Callers get the box through
 * findOrNew and then use the is/set pairs, which read and write the same link for a given folder.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1

class XdPinBox(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdPinBox>("PinBox", TransientStoreContainer) {
        /**
         * Looks up the box whose owner equals the given user; if there is none, it creates one and
         * sets its owner in the creation block.
         */
        fun findOrNew(owner: XdUser): XdPinBox =
            XdPinBox.findOrNew(XdPinBox.query(XdPinBox::owner eq owner)) { this.owner = owner }
    }

    /**
     * Deleting the box clears this link; deleting a user who still owns a box fails.
     */
    var owner: XdUser by xdLink1(XdUser::pinBox, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.FAIL)
    /**
     * Read only for folders not pinned by default; deleting a folder removes it from this link.
     */
    val pinnedFolders: XdMutableQuery<XdWatchFolder> by xdLink0_N(XdWatchFolder, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    /**
     * Read only for pinnedByDefault folders, so membership records that the user unpinned a
     * default folder.
     */
    val unpinnedDefaultFolders: XdMutableQuery<XdWatchFolder> by xdLink0_N(XdWatchFolder, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    val hdPinnedFolders: XdMutableQuery<XdWatchFolder> by xdLink0_N(XdWatchFolder, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    val hdUnpinnedDefaultFolders: XdMutableQuery<XdWatchFolder> by xdLink0_N(XdWatchFolder, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    fun isPinned(folder: XdWatchFolder): Boolean {
        return if (folder.pinnedByDefault) {
            !unpinnedDefaultFolders.contains(folder)
        } else {
            pinnedFolders.contains(folder)
        }
    }

    /**
     * Only the link that matches the folder's current pinnedByDefault flag changes, so an entry in
     * the other link is ignored rather than removed.
     */
    fun setPinned(folder: XdWatchFolder, value: Boolean) {
        if (folder.pinnedByDefault) {
            if (value) {
                unpinnedDefaultFolders.remove(folder)
            } else {
                unpinnedDefaultFolders.add(folder)
            }
        } else {
            if (value) {
                pinnedFolders.add(folder)
            } else {
                pinnedFolders.remove(folder)
            }
        }
    }

    /**
     * Same rule as isPinned, but against the hd links, so a folder can be pinned in one set and
     * not in the other.
     */
    fun isPinnedInHelpdesk(folder: XdWatchFolder): Boolean {
        return if (folder.pinnedByDefault) {
            !hdUnpinnedDefaultFolders.contains(folder)
        } else {
            hdPinnedFolders.contains(folder)
        }
    }

    fun setPinnedInHelpdesk(folder: XdWatchFolder, value: Boolean) {
        if (folder.pinnedByDefault) {
            if (value) {
                hdUnpinnedDefaultFolders.remove(folder)
            } else {
                hdUnpinnedDefaultFolders.add(folder)
            }
        } else {
            if (value) {
                hdPinnedFolders.add(folder)
            } else {
                hdPinnedFolders.remove(folder)
            }
        }
    }
}
