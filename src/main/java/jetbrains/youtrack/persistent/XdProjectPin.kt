/*
 * Records per-user project pins and orders project sequences for a user: favorite first, then
 * pinned projects, then the rest.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectPin
import jetbrains.youtrack.core.persistent.issue.getPinnedProjects
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser

import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toSet

fun XdProject.setPinned(pinned: Boolean, user: XdUser = loggedInUser) {
    // Reuses the pin record for this project and user if one exists, otherwise creates it, so
    // repeated calls never duplicate records.
    XdProjectPin.findOrNew(query(XdProjectPin, XdProjectPin::project eq this and (XdProjectPin::user eq user))) {
        this.project = this@setPinned
        this.user = user
    }.pinned = pinned
}

/**
 * For example, input A, B, C, D with favorite C and pinned {B, D} gives C, B, D, A. The favorite
 * is put first even if it is not in the input.
 */
fun Sequence<XdProject>.withNaturalSort(user: XdUser, ignoreFavorite: Boolean = false): Sequence<XdProject> {
    val toSet = user.getPinnedProjects().toSet()
    val mutableList: MutableList<XdProject> = ArrayList()
    val favorite = when {
        ignoreFavorite -> null
        else -> userProfileService.getGeneralUserProfile(user).filterFolder as? XdProject
    }
    if (favorite != null) {
        mutableList.add(favorite)
    }

    val others = ArrayList<XdProject>()

    for (project in this) {
        // Skipping the favorite keeps it from appearing twice when it is also pinned.
        if (project != favorite) {
            if (toSet.contains(project)) {
                mutableList.add(project)
            } else {
                others.add(project)
            }
        }
    }

    // Input order is kept within the pinned group and within the rest.
    return mutableList.asSequence() + others.asSequence()
}
