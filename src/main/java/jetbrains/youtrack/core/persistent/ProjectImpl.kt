package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.IssueFolders
import jetbrains.youtrack.persistent.deleteProject as scheduleDeletion
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.toXd

/**
 * The legacy class of the "Project" entity type: finding projects and numbering their issues. The
 * next issue number is kept on the project; a project without it continues after the highest
 * number of the issues it had before this transaction (an issue moved in is numbered anew).
 */
open class ProjectImpl : IssueFolderImpl() {
    fun getNextIssueNumber(project: Entity): Long =
            project.getProperty(NEXT_ISSUE_NUMBER) as Long?
                    ?: (project.toXd<XdProject>().issues.asIterable().filter { !it.hasChanges(XdIssue::project) }
                            .maxOfOrNull { it.numberInProject } ?: 0L) + 1

    fun setNextIssueNumber(number: Long, project: Entity) {
        project.setProperty(NEXT_ISSUE_NUMBER, number)
    }

    /**
     * Takes the next issue number and moves the counter on.
     */
    fun nextIssueNumber(project: Entity): Long {
        val number = getNextIssueNumber(project)
        setNextIssueNumber(number + 1, project)
        return number
    }

    companion object {
        private const val NEXT_ISSUE_NUMBER = "nextIssueNumber"

        /**
         * Orders projects by name, then by short name.
         */
        val COMPARATOR: Comparator<Entity> = compareBy<Entity>(
                { it.getProperty("name") as String? },
                { it.getProperty("shortName") as String? })

        fun findProject(key: String): Entity? = XdProject.query(XdProject::shortName eq key).firstOrNull()?.entity

        fun findByImportedId(externalId: String): Entity? = XdProject.query(XdProject::jiraId eq externalId).firstOrNull()?.entity

        fun findReadableProject(key: String, user: Entity): Entity? = IssueFolders.findReadableProject(key, user.toXd<XdUser>())?.entity

        /**
         * Schedules the project's removal: a delete-project user job removes it.
         */
        fun deleteProject(project: Entity) {
            project.toXd<XdProject>().scheduleDeletion()
        }
    }
}
