/*
 * Supplies a user's visible watch folders, unsorted, and lets providers be sorted by their
 * ordinal.
 */
package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdWatchFolder

import kotlinx.dnq.query.XdQuery

interface VisibleWatchFoldersProvider : Comparable<VisibleWatchFoldersProvider> {
    fun getVisibleFoldersUnsorted(user: XdUser): XdQuery<XdWatchFolder>

    val ordinal: Int

    /**
     * A lower ordinal sorts first, and equal ordinals compare as equal.
     */
    override fun compareTo(other: VisibleWatchFoldersProvider): Int {
        return ordinal.compareTo(other.ordinal)
    }
}
