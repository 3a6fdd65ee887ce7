/*
 * Serves the logged-in user's recent issues as JSON at users/me/recent/issues. Reads come from the
 * recent issues service. Create, replace and delete write through that service, and replace and
 * delete also remove the matching XdRecentIssue records. After a write, create and element update
 * reload the item from the service, and replace returns the full list again. Guests may not update
 * or replace.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.Produces

import jetbrains.charisma.service.recentIssuesService
import jetbrains.gap.resource.components.EntityCreator
import jetbrains.gap.resource.components.SequenceReplacer
import jetbrains.gap.resource.components.impl.entity.RootEntitySequenceResource
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdRecentIssue
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.persistent.tryFindById

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

import org.springframework.stereotype.Component
import kotlin.reflect.KClass

@Component
@RestInternal
@Path("users/me/recent/issues")
@Produces("application/json")
class RecentIssuesResource : RootEntitySequenceResource<RecentIssue>, EntityCreator<RecentIssue>, SequenceReplacer<RecentIssue> {

    override fun getAll(): Sequence<RecentIssue> {
        return recentIssuesService.loadUserRecentItems(loggedInUser).asSequence()
    }

    override fun doSet(newValue: List<RecentIssue>): Sequence<RecentIssue> {
        // Both the service's entries and the stored records for the user are cleared first, then
        // each given entry is re-added in list order, so entries missing from newValue disappear.
        recentIssuesService.drop(loggedInUser)
        XdRecentIssue.filter { it.user eq loggedInUser }.asSequence().forEach {
            it.delete()
        }
        newValue.forEach {
            val xdIssue = recentIssuesService.findItem(it)
            recentIssuesService.update(it.extractData(xdIssue), loggedInUser)
        }
        return this.getAll()
    }

    override fun getElementById(id: String): Any {
        val xdIssue = XdIssue.tryFindById(id) ?: throw NotFoundException()
        val item = recentIssuesService.loadRecentItem(xdIssue)

        // An existing issue whose recent item is not accessible gets the same not-found answer as
        // an unknown id.
        if (item.canAccess())
            return getElementResource(item)
        else
            throw elementNotFound(id)
    }

    // a recent issue holds the data it was made from, which an update replaces in the service: a POST to one answers it
    // as the service holds it after the update
    override fun getElementResource(element: RecentIssue): Any = object : RootSequenceElementResource<RecentIssue>(element, this) {
        override fun doApply(entity: RecentIssue): RecentIssue {
            super.doApply(entity)
            return recentIssuesService.loadRecentItem(element.data!!.item)
        }
    }

    /**
     * A POST to the collection resolves the issue, writes its data for the current user, then
     * returns the entry as reloaded from the service.
     */
    override fun doApply(entity: RecentIssue): RecentIssue {
        val xdIssue = recentIssuesService.findItem(entity)
        val data = entity.extractData(xdIssue)
        recentIssuesService.update(data, loggedInUser)
        val item = recentIssuesService.loadRecentItem(xdIssue)
        return item
    }

    override val baseType: KClass<out RecentIssue> = RecentIssue::class

    override fun doDelete(entity: RecentIssue) {
        // An id matching no issue makes deletion a silent no-op; otherwise both the stored record
        // and the service entry for this user are removed.
        val xdIssue = XdIssue.tryFindById(entity.id) ?: return
        XdRecentIssue.filter { it.user eq loggedInUser and (it.issue eq xdIssue) }.firstOrNull()?.delete()
        recentIssuesService.remove(loggedInUser, xdIssue)
    }

    override fun assertUpdateAccess() = assertNotGuest()

    override fun assertReplaceAccess() = assertNotGuest()

    /**
     * This guard is shared by update and replace; a guest gets HTTP 403 through
     * ForbiddenException.
     */
    private fun assertNotGuest() {
        if (loggedInUser.isGuest) {
            throw ForbiddenException("Guest user can have no recent issues")
        }
    }
}
