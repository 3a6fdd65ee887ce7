/*
 * Finds the projects that a search query restricts to positively. The issue search parser parses
 * the query against the folders and the context, and each project id it reports is loaded from the
 * current session as an XdProject.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.session
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.parser.impl.IssueSearchParser
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The projects a query names positively ("in: ABC", "project: ABC"), as the issue search parser finds them.
 */
@Component("filteredProjectsProvider")
class FilteredProjectsProviderImpl : FilteredProjectsProvider {
    @Autowired
    private lateinit var issueSearchParser: IssueSearchParser

    override fun getPositiveProjects(folders: Iterable<XdIssueFolder>?, query: String, context: ISearchContext): Iterable<XdProject> {
        val session = transientEntityStore.session
        // Only the second element of issuesAndPositiveProjects is used; the issues in the parse
        // result are ignored here.
        return issueSearchParser.parse(folders, query, context).issuesAndPositiveProjects.second
                .map { session.getEntity(it).toXd<XdProject>() }
    }
}
