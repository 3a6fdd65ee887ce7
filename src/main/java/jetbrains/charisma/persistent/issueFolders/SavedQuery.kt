/*
 * Exposes a saved search, backed by `XdSavedQuery`, as a REST watch folder whose `query` string is
 * stored on the entity. Its `issues` are not stored. They are produced by running the saved query
 * through `SavedQueryOrderedIssuesProvider` in a search context built for the logged-in user, then
 * converted to `Issue` views. Ordering within a folder uses `SavedQueryIssueOrder`. Updates copy
 * the query first, then defer to `WatchFolder` for the shared fields.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.sortOrder.SavedQueryIssueOrder
import jetbrains.charisma.persistent.sortOrder.SavedQueryOrderedIssuesProvider
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.kt
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.security.savedQuerySecurity

/**
 * One factory instance is shared by every `SavedQuery` to wrap its issue collection.
 */
private val FACTORY = IterableValueResourceFactory<SavedQuery, Issue>()

/**
 * A saved search: a named query whose issues are the ones the query finds for the current user.
 */
@RestPublic
open class SavedQuery : WatchFolder() {
    override val xdEntity: XdSavedQuery by entityDelegate()

    override var query: String? by string()

    // Results depend on who is logged in, since the search context is created from `loggedInUser`.
    override var issues: Collection<Issue> by delegate {
        readOnlyDelegate(FACTORY) {
            SavedQueryOrderedIssuesProvider(xdEntity, false)
                    .getIssuesWithCustomOrder(contextFactory.createSearchContext(loggedInUser), null)
                    .map { it.kt<Issue>() }
        }
    }

    // A new order object is built per call from the folder and the optional sub-query.
    override fun getOrder(folder: IssueFolder, subQuery: String?): SavedQueryIssueOrder = SavedQueryIssueOrder(folder, subQuery)

    // With `folderId` 42 this yields the `XdSavedQuery.ID_PREFIX` value followed by "-42".
    @RestInternal
    override val fqFolderId: String
        get() = "${XdSavedQuery.ID_PREFIX}-$folderId"

    @RestInternal
    override val isShareable: Boolean
        get() = savedQuerySecurity.canShare(xdEntity)

    // Kept out of JSON output.
    @get:JsonIgnore
    override val urlPrefix: String
        get() = "search"

    // Only `query` is copied here; all other fields are left to the base class.
    override fun doUpdateFrom(that: jetbrains.gap.resource.Entity) {
        apply(that, SavedQuery::query)
        super.doUpdateFrom(that)
    }
}
