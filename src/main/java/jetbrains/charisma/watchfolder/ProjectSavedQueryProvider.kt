/*
 * Defines per-project saved searches. Implementations supply the name, the query text and the
 * lookup. getOrCreateSavedQuery saves a missing search through the project leader's search request
 * and then passes it to tweakSearch.
 */
package jetbrains.charisma.watchfolder

import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.XdSavedQuery

interface ProjectSavedQueryProvider {
    fun getName(project: XdProject): String
    fun getQuery(project: XdProject): String?
    fun getSavedQuery(project: XdProject): XdSavedQuery?
    fun getOrCreateSavedQuery(project: XdProject): XdSavedQuery? {
        // An existing saved query is returned unchanged; nothing is created for a service, system
        // or guest leader, or when getQuery returns null.
        return getSavedQuery(project) ?: run {
            if (project.leader.isService || project.leader.isSystem || project.leader.isGuest) null
            else getQuery(project)?.let {
                val savedQuery = userProfileService.getSearchRequest(project.leader).save(getName(project), it)
                tweakSearch(project, savedQuery)
                savedQuery
            }
        }
    }

    fun getQueryForRemovedProject(project: XdProject): String? {
        return getQuery(project)
    }

    fun tweakSearch(project: XdProject, search: XdSavedQuery) {}
}
