/*
 * Extension functions on XdIssue that run before and after workflow rules in a transaction, plus
 * the helpers they share. beforeWorkflow normalizes summary and description, rejects service-user
 * reporters, handles a project move and checks that the project number is unique when an issue is
 * new or leaves draft state. afterWorkflow computes the parent of new issues and clears explicit
 * permissions when the all-users group is granted. It calls update() only when something outside a
 * fixed set of ignored properties or non-draft links changed, then handles deletion, duplicates
 * and the comment count. Both hooks run assertProjectTypeIsNotChanged and
 * updateResolvedDateAndUntag.
 */
package jetbrains.youtrack.persistent.issue

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.links.assertNoAggregationLinkCycles
import jetbrains.charisma.links.getAllAddedLinkedIssues
import jetbrains.charisma.links.getAllRemovedLinkedIssues
import jetbrains.charisma.links.getLinkedIssues
import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.plugin.issueResolvedStatusProvider
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.EntityIterator
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.ProjectDocumentNumberProvider
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.XdProjectDocumentKey
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.persistent.issueNumberProvider
import jetbrains.youtrack.core.persistent.logicalDeleteEntityHandlerRegistry
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueKey
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.issueCustomFieldsPlugin
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.persistent.comment.updateCommentsCount
import jetbrains.youtrack.persistent.job.XdMoveCommentsToAnotherProjectUserJob
import jetbrains.youtrack.service.issueDuplicateService
import jetbrains.youtrack.persistent.comments
import jetbrains.youtrack.persistent.doUpdate
import jetbrains.youtrack.persistent.hasChangesExcept
import jetbrains.youtrack.persistent.tags
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.getSafe
import kotlinx.dnq.util.hasChanges

/**
 * Move threshold for comments: up to 25 are re-pointed to the new project in the same transaction,
 * and 26 or more are handed to a background job.
 */
private const val MAX_COMMENTS_TO_UPDATE_SYNC = 25

fun XdIssue.afterWorkflow() {
    // A removed entity gets no further processing.
    if (isRemoved) return

    assertNoAggregationLinkCycles(this)

    if (isNew) {
        // Only new issues get their parent here; existing issues get it recomputed inside
        // update().
        parent = this.calculateParent()
    }

    // Granting the all-users group empties both the explicit group list and the user list, whether
    // the issue is new or its group set changed.
    if ((isNew || hasChanges(XdIssue::permittedGroup)) && permittedGroup.contains(xdAllUsersGroup)) {
        permittedGroup.clear()
        permittedUser.clear()
    }

    updateResolvedDateAndUntag()

    // Properties whose change alone does not count as an edit of the issue: the DB names of the
    // listed properties plus several raw property names.
    val excluded = listOf(
            XdIssue::created,
            XdIssue::updated,
            XdIssue::updaterName,
            XdIssue::updater,
            XdIssue::parameters,
            XdIssue::starred,
            XdIssue::voter,
            XdIssue::wiki,
            XdIssue::visibility,
            XdIssue::onPremIssuePageRenderingData
    ).map { it.getDBName() }.union(listOf(
            "\$\$cachedDescription\$\$",
            "\$\$cachedBareDescription\$\$",
            "totalAttachmentSize",
            "emailMessages",
            "\$\$underestimation\$\$",
            "ganttMembers",
            "_sprints"
    ))

    // check if something changed
    if (!isNew) {
        // Link associations are excluded as raw properties, because link changes are judged below
        // by the added and removed linked issues instead.
        val excludedProperties = excluded + linkAssociationsCache.allAssociations + setOf(
                XdIssue::attachments.getDBName(),
                XdIssue::participants.getDBName()
        )
        // A link change triggers update() only if the added or removed linked issue is neither a
        // draft nor deleted, as judged by the in-memory filter.
        if (hasChangesExcept(excludedProperties) ||
                this.getAllAddedLinkedIssues().excludeDraftsAndDeletedInMemory().any() ||
                this.getAllRemovedLinkedIssues().excludeDraftsAndDeletedInMemory().any()) {
            update()
        }
    }

    assertProjectTypeIsNotChanged()
    if (deleted) {
        // The deleted-entity handler runs only in the transaction that sets the flag, not on later
        // saves of an already deleted issue.
        if (hasChanges(XdIssue::deleted)) {
            logicalDeleteEntityHandlerRegistry.markDeletedEntityAfterWorkflow(this)
        }
    } else {
        if (issueDuplicateService.isDuplicatesProcessingEnabled) {
            issueDuplicateService.updateDuplicateCluster(this)
            issueDuplicateService.updateVotesForDuplicates(this)
        }
        // The count is recomputed only when the comments link changed with no comments added, e.g.
        // when comments were only removed.
        if (hasChanges(XdIssue::comments) && (this.getAddedLinks(XdIssue::comments).isEmpty())) {
            this.updateCommentsCount()
        }
    }
}

fun XdIssue.beforeWorkflow() {
    if (isRemoved) return

    if (isNew || hasChanges(XdIssue::summary) || hasChanges(XdIssue::description)) {
        normalizeSummaryAndDescription()
    }

    assertProjectTypeIsNotChanged()

    // Setting the project on a new issue is not a move, so only existing issues reset their
    // project data.
    val projectChanged = hasChanges(XdIssue::project) && !isNew
    val isDraft = this.isDraft
    // A service user as reporter is rejected at the moment the issue becomes reported.
    if (this.becomesReported) {
        if (this.reporter.isService) {
            throw LogicException("Service users are not permitted to create issue. Consider using regular user account instead.")
        }
    }

    if (projectChanged) {
        // forceResettingNumber is false here, so the number is reassigned only because the issue
        // is not new.
        resetProjectData(isDraft, isNew, false)
    }

    if (!isDraft) {
        if (isNew || hasChanges(XdIssue::isDraft)) {
            // A zero number means none was assigned yet, so an existing number is kept when a
            // draft is submitted.
            if (numberInProject == 0L) {
                resetNumberInProject()
            }
            checkIssueIdUniqueness()
            checkIssueKeysUniqueness()
        }
    }

    updateResolvedDateAndUntag()
}

private fun XdIssue.assertProjectTypeIsNotChanged() {
    // Applies only to existing, non-draft issues that are not becoming reported in this
    // transaction.
    if (isNew || becomesReported || isDraft) return
    if (!hasChanges(XdIssue::project)) return

    val oldProject = getOldValue(XdIssue::project)
    if (oldProject?.type == project.type) return

    // With no logged-in user, or with the system user, a type change is allowed.
    loggedInUserOrNull?.apply {
        if (!isSystem) {
            throw LogicException("Changing project type is not allowed for reported issue")
        }
    }
}

/**
 * Without a project, the number is set to 0.
 */
private fun XdProjectDocument.assignIssueNumberToMovedDocument(project: XdProject?, numberProvider: ProjectDocumentNumberProvider) {
    if (project == null) {
        this.numberInProject = 0
        return
    }
    // reuse the number kept for this project unless another document already holds it
    this.numberInProject = projectTrace.query(XdProjectDocumentKey::project eq project).firstOrNull().let {
        // E.g. an issue moved from A to B and back to A: the key kept for A is reused if no
        // document holds its number, otherwise the stale key is deleted and the provider issues
        // the next number.
        if (it != null && it.findDocument() == null) {
            it.numberInProject
        } else {
            it?.delete()
            numberProvider.next(project)
        }
    }
}

fun XdIssue.resetProjectData(isDraft: Boolean, isNew: Boolean, forceResettingNumber: Boolean) {
    // An empty draft gets default field values, while a moved draft with content only has its
    // fields cleared.
    if (isDraft) {
        if (summary.isNullOrBlank() && description.isNullOrBlank()) {
            issueCustomFieldsPlugin.setDefaultFiledValues(this)
        } else {
            if (!isNew)
                issueCustomFieldsPlugin.clearFieldsOnMovedIssue(this)
        }

    } else {
        // forceResettingNumber lets a new non-draft issue get a fresh number as well.
        if (!isNew || forceResettingNumber) {
            issueCustomFieldsPlugin.clearFieldsOnMovedIssue(this)
            this.assignIssueNumberToMovedDocument(getSafe(XdIssue::project), issueNumberProvider)
        }

        if (!isNew) {
            getOldValue(XdIssue::project)?.let { oldProject ->
                // keep a key of the issue in the old project if there is none yet
                if (projectTrace.query(XdIssueKey::project eq oldProject).isEmpty()) {
                    projectTrace.add(XdIssueKey.new {
                        this.project = oldProject
                        this.issue = this@resetProjectData
                    })
                }
            }
        }
    }

    // change project option for all comments
    if (comments.size() <= MAX_COMMENTS_TO_UPDATE_SYNC) {
        // Comments are re-pointed to the issue's current project one by one.
        for (comment in comments.asSequence()) {
            comment.project = this.project
        }
    } else {
        // too many comments, move them in a background job
        XdMoveCommentsToAnotherProjectUserJob.new { this.issue = this@resetProjectData }.onCreate()
    }
}

fun XdIssue.calculateParent(): XdIssue? {
    // The double-bang operator throws if no subtask link type is configured.
    val subtask = issueLinkTypeAux.subtask!!
    val subtaskAssociations = linkAssociationsCache.getAssociationsSet(subtask.getDirectedLink(LinkDirection.INWARD))
    val linked = this.getLinkedIssues(subtaskAssociations)
    val iterator = linked.iterator()
    try {
        // The first non-draft issue on the inward subtask link becomes the parent, drafts are
        // skipped, and null is returned when none is found.
        for (issue in iterator) {
            if (!issue.isDraft) {
                return issue
            }
        }
        return null
    } finally {
        // entity store iterators have to be released explicitly
        if (iterator is EntityIterator && iterator.shouldBeDisposed()) {
            iterator.dispose()
        }
    }
}

private fun XdIssue.normalizeSummaryAndDescription() {
    // Line breaks become spaces and the summary is cut to 512 characters; a blank result stores
    // null.
    val summaryToCheck = summary?.replace("[\\r\\n]".toRegex(), " ")?.take(512)
    summary = if (!summaryToCheck.isNullOrEmpty() && !summaryToCheck.isBlank()) summaryToCheck else null

    // An empty description is stored as null, a longer one is cut to 512000 characters and written
    // through the blob setter that fixes newlines.
    val actualDescription = if (description.isNullOrEmpty()) {
        null
    } else {
        description?.take(512000)
    }
    PrimitiveAssociationSemantics.setBlobWithFixedNewlines(entity, XdIssue::description.getDBName(), actualDescription)
}

fun XdQuery<XdIssue>.excludeDraftsAndDeletedInMemory(): Sequence<XdIssue> {
    return asSequence().filter(XdIssue.INMEMORY_DRAFT_AND_DELETED_FILTER)
}

private fun XdIssue.checkIssueIdUniqueness() {
    // Any other non-draft issue with the same project and number causes a validation exception;
    // matching this issue itself is allowed.
    XdIssue.query((XdIssue::project eq this.project) and (XdIssue::numberInProject eq this.numberInProject) and (XdIssue::isDraft ne true))
            .asSequence()
            .forEach { findIssue ->
                if (findIssue != this) {
                    throw ConstraintsValidationException(
                            UserConstraintValidationException(
                                    localizer.localizedMsg("Issue.Issue_{0}_already_exists", idReadable),
                                    entity
                            )
                    )
                }
            }
}

private fun XdIssue.checkIssueKeysUniqueness() {
    // Issue keys record where moved issues used to live; a non-draft issue other than this one
    // holding a matching key blocks the number.
    XdIssueKey
            .query(XdIssueKey::project eq project and (XdIssueKey::numberInProject eq numberInProject)).asSequence()
            .forEach { issueKey ->
                XdIssue
                        .query(XdIssue::projectTrace contains issueKey and (XdIssue::isDraft ne true)).asSequence()
                        .forEach { findIssue ->
                            if (findIssue != this) {
                                throw ConstraintsValidationException(
                                        UserConstraintValidationException(
                                                localizer.localizedMsg("Issue.Issue_{0}_was_created_earlier_and_moved_to_another_project_{1}", idReadable, findIssue.idReadable),
                                                entity
                                        )
                                )
                            }
                        }
            }
}

fun XdIssue.updateResolvedDateAndUntag() {
    when {
        issueResolvedStatusProvider.isResolved(this) -> {
            // The resolved time is set only on the first transition to resolved, and only then are
            // untag-on-resolve tags removed, except tags added in this same transaction.
            if (resolved == null) {
                resolved = System.currentTimeMillis()

                val addedTags = getAddedLinks(XdIssue::tags)
                tags.exclude(addedTags).asSequence().forEach { tag ->
                    if (tag.untagOnResolve)
                        tags.remove(tag)
                }
            }
        }
        // An issue that is no longer resolved loses its resolved time.
        resolved != null -> resolved = null
    }
}

fun XdIssue.update() {
    // The update itself is gated by a flag, but the parent is recomputed in every case.
    if (XdIssue.isUpdateEnabled) {
        doUpdate(loggedInUserOrNull)
    }
    parent = this.calculateParent()
}
