/*
 * Runs issue bookkeeping on both sides of workflow execution within a transaction. beforeWorkflow
 * normalizes text, rejects service-user reporters, resets project data when an existing issue
 * changes project, and assigns and checks issue numbers. afterWorkflow derives the parent, clears
 * permissions when the all-users group is granted, calls update() only for meaningful edits, and
 * handles deletion, duplicates and comment counts. Both call updateResolvedDateAndUntag, so a
 * resolution set by workflow rules also gets its date. Removed issues are skipped by both, and
 * failed uniqueness checks throw ConstraintsValidationException with a localized message.
 */
package jetbrains.youtrack.persistent

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.links.getLinkedIssues
import jetbrains.charisma.links.persistent.IssueLinkPrototypeImpl
import jetbrains.charisma.links.persistent.IssueLinkPrototypeUtil
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.IssueImpl
import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.charisma.persistent.xdAllUsersGroup
import jetbrains.charisma.plugin.issueResolvedStatusProvider
import jetbrains.exodus.core.dataStructures.hash.HashSet
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.EntityIterator
import jetbrains.youtrack.core.LogicException
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.watchFolder.RuleType
import jetbrains.youtrack.persistent.comment.updateCommentsCount
import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.hasChanges
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueKey

fun XdIssue.afterWorkflow() {
    if (isRemoved) return
    // The aggregation-link check runs before the parent is derived from those same links.
    IssueLinkPrototypeUtil.assertNoAggregationLinkCycles(entity)
    if (isNew) {
        // The parent is computed here only when the issue is created.
        parent = calculateParent()
    }

    // Once the permitted groups contain the all-users group, every group and user restriction is
    // cleared. This is checked only when the issue is new or its groups changed.
    if ((isNew || hasChanges(XdIssue::permittedGroup)) && permittedGroup.contains(xdAllUsersGroup)) {
        permittedGroup.clear()
        permittedUser.clear()
    }

    if (!isNew) {
        // Changes to these properties alone do not count as an edit. They are mapped to database
        // names so hasChangesExcept can compare them.
        val hardDependentChangedProperties = listOf(XdIssue::reporter,
                                                    XdIssue::projectTrace,
                                                    XdIssue::tags,
                                                    XdIssue::updated,
                                                    XdIssue::updatedBy,
                                                    XdIssue::voters,
                                                    XdIssue::votes,
                                                    XdIssue::notifiedUsers,
                                                    XdIssue::duplicateCluster,
                                                    XdIssue::tmp).map {
            it.getDBName()
        }

        // Two filters apply. The first ignores the properties above plus emailMessageId. The
        // second also ignores link associations and mentions, unless an added or removed linked
        // issue is neither deleted nor a draft. For example, adding only a link to a draft passes
        // the first filter but not the second, so update() is skipped.
        if (hasChangesExcept(hardDependentChangedProperties + "emailMessageId")) {
            val excludedProperties =
                    (linkAssociationsCache.allAssociations + setOf(XdIssue::mentionedIssues.getDBName(), XdIssue::mentionedUsers.getDBName()))
            if (hasChangesExcept(excludedProperties)
                    || IssueLinkPrototypeUtil.getAllAddedLinkedIssues(entity).asQuery(XdIssue).excludeDraftsAndDeleted().any()
                    || IssueLinkPrototypeUtil.getAllRemovedLinkedIssues(entity).asQuery(XdIssue).excludeDraftsAndDeleted().any()) {
                update()
            }
        }
    }

    // This repeats the pre-workflow step so resolutions made by workflow rules are dated.
    updateResolvedDateAndUntag()

    if (!isDraft) {
        if (deleted) {
            // Deletion handling runs only in the transaction that sets deleted, not on later saves
            // of a deleted issue.
            if (hasChanges(XdIssue::deleted)) {
                processDeleted()
                if (QueryOperations.isEmpty(AssociationSemantics.getToMany(entity, "projectTrace"))) {
                    XdIssue.securityLogger.info("Issue $idReadable has been deleted")
                } else {
                    // Each projectTrace entry is rendered as shortName-number, so a trace of
                    // project ABC, number 12 logs "ABC-12".
                    val aka = projectTrace.asIterable().joinToString(separator = " ") { "${it.project.shortName}-${it.numberInProject}" }
                    XdIssue.securityLogger.info("Issue $idReadable also known as $aka has been deleted")
                }
            }
        } else {
            if (IssueImpl.isDuplicatesProcessingEnabled()) {
                updateDuplicateCluster()
                updateVotesForDuplicates()
            }
            // Comments are recounted only when the comments changed and none were added in this
            // transaction.
            if (hasChanges(XdIssue::comments) && getAddedLinks(XdIssue::comments).isEmpty) {
                updateCommentsCount()
            }
        }
    }
}

fun XdIssue.beforeWorkflow() {
    if (isRemoved) return

    if (isNew || hasChanges(XdIssue::summary) || hasChanges(XdIssue::description)) {
        normalizeSummaryAndDescription()
    }

    // Only existing issues count as moved. A new issue simply receives its project.
    val projectChanged = hasChanges(XdIssue::project) && !isNew
    val isDraft = this.isDraft
    val becomesReported = this.becomesReported
    // A service user becoming the reporter throws LogicException, which aborts the save.
    if (becomesReported && reporter.isService) {
        throw LogicException("Service users are not permitted to create issue. Consider using regular user account instead.")
    }

    if (projectChanged) {
        resetProjectData(isDraft, isNew, false)
    }

    // Numbering and uniqueness checks run for non-draft issues that are new or whose draftOwner
    // changed. A numberInProject of 0 means no number is assigned yet.
    if (!isDraft && (isNew || hasChanges(XdIssue::draftOwner))) {
        if (numberInProject == 0L) {
            resetNumberInProject()
        }

        checkIssueIdUniqueness()
        checkIssueKeysUniqueness()
    }

    updateResolvedDateAndUntag()
}

// First non-draft issue linked through a subtask association; the entity iterator is disposed afterwards
internal fun XdIssue.calculateParent(): XdIssue? {
    // Iteration stops at the first non-draft issue. The method returns null when there are no
    // links or every linked issue is a draft. The finally block disposes the iterator even after
    // an early return.
    val linked = IssueLinkPrototypeUtil.getLinkedIssues(entity, IssueLinkPrototypeImpl.getSubtaskAssociations())
    val itr = linked.iterator()
    try {
        while (itr.hasNext()) {
            val issue = itr.next().toXd<XdIssue>()
            if (!issue.isDraft) return issue
        }
        return null
    } finally {
        if (itr is EntityIterator && itr.shouldBeDisposed()) {
            itr.dispose()
        }
    }
}

private fun XdIssue.normalizeSummaryAndDescription() {
    // Each CR or LF becomes one space, so "a\r\nb" becomes "a  b". A null or empty summary is
    // stored as null.
    this.summary = if (this.summary.isNullOrEmpty()) null
    else this.summary!!.replace("\\r|\\n".toRegex(), " ")
    // The description goes through the blob setter that fixes newlines. An empty description is
    // stored as null.
    PrimitiveAssociationSemantics.setBlobWithFixedNewlines(this.entity, XdIssue::description.getDBName(),
            if (this.description.isNullOrEmpty()) null else this.description)
}

/**
 * Deleted and draft issues are filtered in memory after the query is read.
 */
private fun XdQuery<XdIssue>.excludeDraftsAndDeleted(): Sequence<XdIssue> =
        asSequence()
                .filter { !it.deleted && !it.isDraft }

private fun XdIssue.processDeleted() {
    // Duplicates in both directions are collected before all links are cleared, because afterwards
    // they can no longer be reached. Votes are then recounted on each one.
    val rec = HashSet<XdIssue>()
    rec.addAll(getLinkedIssues(issueLinkTypeAux.duplicate!!.getDirectedLink(LinkDirection.BOTH)).asIterable())
    IssueLinkPrototypeUtil.clearAllLinks(this.entity, LinkDirection.BOTH)
    rec.forEach { it.recountVotes() }
}

private fun XdIssue.recountVotes() {
    (XdIssue.getMpsType(this) as IssueImpl).recountVotes(this.entity)
}

private fun XdIssue.updateDuplicateCluster() {
    (XdIssue.getMpsType(this) as IssueImpl).updateDuplicateCluster(this.entity)
}

private fun XdIssue.updateVotesForDuplicates() {
    (XdIssue.getMpsType(this) as IssueImpl).updateVotesForDuplicates(this.entity)
}

private fun XdIssue.checkIssueIdUniqueness() {
    // Any other non-deleted issue with the same project and number throws. The query may return
    // this issue itself, which is skipped.
    val needToCheck = XdIssue.query((XdIssue::project eq project) and
                                    (XdIssue::numberInProject eq numberInProject) and
                                    (XdIssue::deleted ne true)
    )
    needToCheck.asSequence().forEach {
        if (it != this) {
            val msg = localizer.localizedMsg("Issue.Issue_{0}_already_exists", idReadable)
            throw ConstraintsValidationException(UserConstraintValidationException(msg, entity))
        }
    }
}

private fun XdIssue.checkIssueKeysUniqueness() {
    // For each key matching this project and number, any other non-deleted issue whose
    // projectTrace holds that key causes a failure. The message names both issues.
    XdIssueKey.query((XdIssueKey::project eq project) and
                     (XdIssueKey::numberInProject eq numberInProject))
            .asSequence()
            .forEach { key ->
                XdIssue.query((XdIssue::projectTrace contains key) and
                              (XdIssue::deleted ne true))
                        .asSequence()
                        .forEach { other ->
                            if (other != this) {
                                val msg = localizer.localizedMsg("Issue.Issue_{0}_was_created_earlier_and_moved_to_another_project_{1}",
                                        idReadable,
                                        other.idReadable)
                                throw ConstraintsValidationException(UserConstraintValidationException(msg, entity))
                            }
                        }
            }
}

fun XdIssue.updateResolvedDateAndUntag() {
    if (issueResolvedStatusProvider.isResolved(this)) {
        // The resolved timestamp is set only on the first pass in which the issue counts as
        // resolved. Becoming unresolved clears it.
        if (resolved == null) {
            resolved = System.currentTimeMillis()
            // Tags added in this same transaction are excluded, so they are not removed by the
            // untag rule below.
            val addedDuringTransaction = getAddedLinks(XdIssue::tags)
            tags.exclude(addedDuringTransaction).flatMapDistinct(XdIssueTag::watchRules).asSequence().forEach {
                // A tag is removed only by a rule with UNTAG_ON_RESOLVE whose owner is also the
                // owner of the rule's watch folder.
                if (it.get(RuleType.UNTAG_ON_RESOLVE) && it.owner == it.watchFolder.owner) {
                    tags.remove(it.watchFolder as XdIssueTag)
                }
            }
        }
    } else if (resolved != null) {
        resolved = null
    }
}
