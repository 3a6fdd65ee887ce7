package jetbrains.charisma.persistent.issue

import javax.ws.rs.ClientErrorException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.core.Response

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.draft.DraftsProvider
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.asIssue
import jetbrains.charisma.persistent.draftFilter
import jetbrains.gap.resource.components.SequenceReplacer
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.revert
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.security.issueSecurity

import kotlinx.dnq.query.asSequence

import kotlin.sequences.Sequence

import mu.KLogging

import org.springframework.stereotype.Component

@Component
@Path("users/me/drafts")
open class IssuesDraftResource : IssuesResource(draftFilter), SequenceReplacer<DatabaseEntity> {

    companion object: KLogging()

    override fun getElementResource(element: DatabaseEntity): Any {
        return IssueDraftElementResource(element, this)
    }

    override fun getElementById(id: String): Any {
        val draftIssue = Issue.issueFromEntityIdOrNull(transientEntityStore, id)
        // Missing drafts, drafts owned by another user and deleted drafts all look the same to the
        // caller: 404, or 412 when ifHasUnmodifiedSince applies.
        if (draftIssue == null || (draftIssue.draftOwner != loggedInUser || draftIssue.deleted)) {
            ifHasUnmodifiedSince {
                throw ClientErrorException(Response.Status.PRECONDITION_FAILED)
            }
            throw elementNotFound(id)
        }

        return getElementResource(draftIssue.entity.asIssue)
    }

    override fun getAll(): Sequence<Issue> {
        return DraftsProvider(loggedInUser)
            .getOrderedDrafts()
            .asSequence()
            .map { it.entity.asIssue }
    }

    override fun assertReplaceAccess() {
        assertAccess()
    }

    // Entries with an id update existing drafts, others become new drafts; drafts left out are deleted
    override fun doSet(newValue: List<DatabaseEntity>): Sequence<DatabaseEntity> {
        // Matched drafts are removed from this map, so whatever remains afterwards is deleted. An
        // id that matches no current draft is neither updated nor created.
        val currentDrafts = getAll().associateBy { it.id }.toMutableMap()
        for (element in newValue) {
            if (element.provides(DatabaseEntity::id)) {
                currentDrafts[element.id]?.updateFrom(element)
                currentDrafts.remove(element.id)
                continue
            }
            doCreate(element)
        }

        for (element in currentDrafts.values) {
            element.delete()
        }
        return getAll()
    }

    @PUT
    override fun put(newValue: List<jetbrains.gap.resource.Entity>?): List<jetbrains.gap.resource.Entity> {
        // Uses SequenceReplacer's put, so PUT replaces the whole draft list through doSet.
        return super<SequenceReplacer>.put(newValue)
    }

    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        val anIssue = entity.adapt(baseType.java) as Issue

        val project = anIssue.project
        val anProject = project?.let { Project.find(it) }

        // The project check runs only when a project was given and found.
        if (anProject != null && !issueSecurity.canCreateInProject(anProject.xdEntity, loggedInUser)) {
            throw forbidden(anProject)
        }

        // A reporter that is given but not found falls back to the logged-in user.
        val reporter = if (anIssue.provides(Issue::reporter)) {
            val e = anIssue.reporter?.find() as User?
            e?.xdEntity ?: loggedInUser
        } else {
            loggedInUser
        }
        // Creating a draft for another reporter requires ADMIN_UPDATE_APP.
        if (reporter != loggedInUser && !security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)) {
            throw ForbiddenException("Only admin can create issue on behalf of another user")
        }

        var new = DraftsProvider(reporter).getNewDraft(anProject?.xdEntity)

        // The new draft is persisted before it is filled, so a failed fill below still leaves an
        // empty draft that is returned.
        flush()

        val draftIssue = new.entity.asIssue
        try {
            GapContext.value.newDraft = draftIssue.entity
            // The summary stays empty unless the input provides one.
            draftIssue.summary = ""
            draftIssue.updateFrom(anIssue)
            flush()
        } catch(ignore: Throwable) {
            revert()
            logger.trace { "Failed to fill new draft: ${ignore.message}" }
        }
        return draftIssue
    }

}
