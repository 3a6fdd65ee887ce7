/*
 * Holds the issues and projects a command targets and answers tag, link and permission questions
 * about them for the current user. Callers fill the selection through setSelectedIssues or
 * setSelectedProjects. The projects getter derives the project set from the selected issues, or
 * uses every project when no issues were set. Checks are cached once computed: many are lazy
 * values fixed at first read, and others sit in per-user or per-project maps. A selection that was
 * never set counts as unrestricted, so per-issue checks return true, while an explicitly empty
 * issue list yields no projects.
 */
package jetbrains.youtrack.context

import java.util.EnumMap

import jetbrains.charisma.links.allLinkedIssues
import jetbrains.charisma.links.getLinkedIssues
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.security.getVisibilityOptionsProviderFactory
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIteratorBase
import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.IssueFieldAccess
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.getSecurity
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.getIssueCommentSecurity
import jetbrains.youtrack.persistent.security.IssueSecurity
import jetbrains.youtrack.persistent.security.getIssueSecurity
import jetbrains.youtrack.persistent.security.getTagSecurity
import jetbrains.youtrack.persistent.tags

import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.toSet

class CommandContext(currentUser: XdUser) : Context(currentUser), ICommandContext {
    private val issueSecurity: IssueSecurity = getIssueSecurity()
    /**
     * Lazy with NONE is not synchronized, so the value is read from the selection as it stands on
     * first access; with no selection it is true.
     */
    val isReporterOfAllSelectedIssues by lazy(LazyThreadSafetyMode.NONE) { allSelectedIssues { it.reporter == currentUser } }
    val isSelectedIssuesFromSameProject by lazy(LazyThreadSafetyMode.NONE) { calculateIsSelectedIssuesFromSameProject() }

    override val projects: Set<XdProject>
        get() {
            // Derived on demand: issues in projects A, A, B give {A, B}; an empty issue list gives
            // an empty set; no issue selection at all gives every project.
            if (selectedProjects == null) {
                val issues = selectedIssuesField
                selectedProjects = if (issues != null)
                    if (issues.isEmpty()) setOf()
                    else issues.map { it.project }.toSet()
                else XdProject.all().toSet()
            }

            return selectedProjects ?: setOf()
        }

    /**
     * Stays in effect until a later setSelectedIssues clears it.
     */
    override fun setSelectedProjects(selectedProjects: Iterable<XdProject>) {
        this.selectedProjects = selectedProjects.toSet()
    }

    private var selectedProjects: Set<XdProject>? = null

    private var selectedIssuesField: Iterable<XdIssue>? = null

    val selectedIssues: Iterable<XdIssue>
        get() = selectedIssuesField ?: listOf()

    override fun setSelectedIssues(selectedIssues: Iterable<XdIssue>) {
        selectedIssuesField = selectedIssues
        // Clearing the project set makes the projects getter derive it again from these issues.
        selectedProjects = null
    }

    fun allSelectedProjects(matches: (XdProject) -> Boolean): Boolean {
        return projects.all(matches)
    }

    override fun allSelectedIssues(matches: (XdIssue) -> Boolean): Boolean {
        // Null selection means unrestricted, so the answer is true; an empty list is also true
        // because all() over nothing holds.
        return selectedIssuesField?.all(matches) ?: true
    }

    override fun selectedIssuesContainTag(tag: XdIssueFolder): Boolean {
        // The tag set is built on the first call and reused afterwards.
        if (tagsOfSelectedIssues == null) calculateTagsOfSelectedIssues()
        return tagsOfSelectedIssues!!.contains(tag)
    }

    override fun canTagUntagSelectedIssues(tag: XdIssueFolder): Boolean {
        // The cast throws ClassCastException for any folder that is not an XdIssueTag.
        tag as XdIssueTag
        if (!(tag).isAccessible(Operation.READ, currentUser)) {
            return false
        }

        // A non-explicit tag is refused if any selected project is a helpdesk project.
        if (!tag.explicit && !allSelectedProjects({ it.type != XdProjectType.HELPDESK }))
            return false

        // Permission-based tags need UPDATE on the tag or PRIVATE_UPDATE_ISSUE in every selected
        // project; other tags are left to the tag security's canUse.
        if (tag.permissionBasedTagAccess) {
            return (tag.isAccessible(Operation.UPDATE, currentUser)
                    || canPrivateUpdateSelectedIssues
                    || false)
        } else return getTagSecurity().canUse(tag, currentUser)
    }

    private var tagsOfSelectedIssues: Set<XdIssueTag>? = null

    private fun calculateTagsOfSelectedIssues() {
        val issues = selectedIssuesField
        tagsOfSelectedIssues = if (issues != null)
            // Union of all tags across the selected issues, with duplicates removed by toSet.
            issues.flatMap {
                it.tags.asIterable()
            }.toSet()
        else setOf()
    }

    private fun calculateIsSelectedIssuesFromSameProject(): Boolean {
        var p: XdProject? = null
        val issues = selectedIssuesField
        if (issues != null) {
            // Compares each issue's project with the first one: projects A, A, B return false at
            // the third issue; a null or empty selection returns true.
            for (i in issues) {
                if (p == null) {
                    p = i.project
                } else if (p != i.project) {
                    return false
                }
            }
        }
        return true
    }

    fun canReadIssuesInSelectedProjects(user: XdUser): Boolean {
        // Cached per user against the project set at the time of the first call for that user.
        return userToCanReadProject.getOrPut(user) { projects.all { getSecurity().hasPermission(user, Permission.READ_ISSUE, it) } }
    }

    private var userToCanReadProject: HashMap<XdUser, Boolean> = HashMap()

    /**
     * For each selected project, looks up the required access: a missing entry fails at once when
     * failForMissingProject is set and is skipped otherwise. Answers are cached per project and
     * access kind, so with projects A and B and a cached false for A, the method returns false
     * without checking issues.
     */
    fun canUpdateIssueFields(operations: Map<XdProject, IssueFieldAccess>, failForMissingProject: Boolean): Boolean {
        projects.forEach { project ->
            val op = operations[project]
            if (op == null) {
                if (failForMissingProject) return false
                return@forEach
            }
            val cachedOperation = getCachedOperation(project, op)
            val result = cachedOperation ?: run {
                // Only issues of this project are checked; with no issue selection the answer is
                // true.
                val projectIssues = selectedIssuesField?.filter { it.project == project }
                val answer = if (projectIssues != null) {
                    canUpdateIssueFields(projectIssues, op)
                } else true
                putCachedOperation(project, op, answer)
                answer
            }
            if (!result)
                return false
        }
        return true
    }

    /**
     * Built once from the visibility provider, which is given this context.
     */
    private val cachedGroupsSuggestions by lazy(LazyThreadSafetyMode.NONE) {
        getVisibilityOptionsProviderFactory().provider.getAllGroups(this).toSet()
    }
    private val cachedProjectFieldAccess by lazy(LazyThreadSafetyMode.NONE) {
        HashMap<XdProject, MutableMap<IssueFieldAccess, Boolean>>()
    }

    private fun getCachedOperation(
        project: XdProject,
        op: IssueFieldAccess): Boolean? {
        return cachedProjectFieldAccess[project]?.get(op)
    }

    private fun putCachedOperation(
        project: XdProject,
        op: IssueFieldAccess,
        res: Boolean) {
        var operations: MutableMap<IssueFieldAccess, Boolean>? = cachedProjectFieldAccess[project]
        if (operations == null) {
            // One EnumMap per project holds the answer for each IssueFieldAccess value.
            operations = EnumMap<IssueFieldAccess, Boolean>(IssueFieldAccess::class.java)
            cachedProjectFieldAccess.put(project, operations)
        }
        operations.put(op, res)
    }

    private fun canUpdateIssueFields(selectedIssues: Iterable<XdIssue>, o: IssueFieldAccess): Boolean {
        return selectedIssues.all { getIssueSecurity().canUpdateFields(it, o, currentUser) }
    }

    fun canBeSetAsVisibleFor(group: XdUserGroup): Boolean {
        // The all-users group is accepted without consulting the suggestions.
        if (group.allUsersGroup) return true
        return cachedGroupsSuggestions.contains(group)
    }

    /**
     * Each of these flags is computed on first read over every selected issue and then kept; a
     * null selection gives true.
     */
    val canUpdateSelectedIssues by lazy(LazyThreadSafetyMode.NONE) {
        selectedIssuesField?.all({ issueSecurity.isAccessible(it, Operation.UPDATE, currentUser) }) ?: true
    }

    val canUpdateWatchers by lazy(LazyThreadSafetyMode.NONE) {
        selectedIssuesField?.all({ issueSecurity.canUpdateWatchers(it, currentUser) }) ?: true
    }

    val canReadSelectedIssues by lazy(LazyThreadSafetyMode.NONE) {
        selectedIssuesField?.all({ issueSecurity.isAccessible(it, Operation.READ, currentUser) }) ?: true
    }

    val canDeleteSelectedIssues by lazy(LazyThreadSafetyMode.NONE) {
        selectedIssuesField?.all({ issueSecurity.isAccessible(it, Operation.DELETE, currentUser) }) ?: true
    }

    val canLinkSelectedIssues by lazy(LazyThreadSafetyMode.NONE) {
        selectedIssuesField?.all({ issueSecurity.canLink(it, currentUser) }) ?: true
    }

    /**
     * Evaluated over projects, so with no selection the comment check covers every project.
     */
    val canCommentInSelectedProjects by lazy(LazyThreadSafetyMode.NONE) {
        projects.all({ getIssueCommentSecurity().canComment(it, currentUser) })
    }

    private val canPrivateUpdateSelectedIssues by lazy(LazyThreadSafetyMode.NONE) {
        projects.all({ getSecurity().hasPermission(currentUser, Permission.PRIVATE_UPDATE_ISSUE, it) })
    }

    /**
     * True only when exactly one issue is selected, it is not removed and it is a draft.
     */
    fun containsDrafts(): Boolean {
        val iterator = selectedIssues.iterator()
        if (iterator.hasNext()) {
            val issue = iterator.next()
            if (!iterator.hasNext() && !issue.isRemoved)
                return issue.isDraft

            // With more than one issue the iterator is left unfinished, so an entity-store
            // iterator is released here.
            disposeIteratorIfNecessary(iterator)
        }
        return false
    }

    fun getLinkedIssues(prototype: Entity?, outward: Boolean): XdQuery<XdIssue> {
        val link = prototype?.toXd<XdIssueLinkPrototype>()
        // Starts from all issues and intersects with the issues linked to each selected one,
        // giving issues linked to every selected issue; an empty selection returns all issues.
        return selectedIssues.fold(XdIssue.all(), { seed, issue ->
            seed.intersect(getLinkedIssues(issue, link, outward))
        })
    }

    private fun getLinkedIssues(issue: XdIssue, linkPrototype: XdIssueLinkPrototype?, outward: Boolean): XdQuery<XdIssue> {
        // A null prototype means links of any type count.
        return if (linkPrototype == null) issue.allLinkedIssues else issue.getLinkedIssues(DirectedLink(linkPrototype, outward))
    }

    private fun disposeIteratorIfNecessary(iterator: Iterator<*>) {
        // Only entity-store iterators need explicit disposal; other iterators are left as they
        // are.
        if (iterator is EntityIteratorBase) {
            iterator.disposeIfShouldBe()
        }
    }
}
