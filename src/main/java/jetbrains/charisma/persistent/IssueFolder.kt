package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.sortOrder.EntitySortOrder
import jetbrains.charisma.persistent.sortOrder.IssueFolderDisabledSortOrder
import jetbrains.charisma.service.locationService
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.filters.gapRequest

/**
 * A folder that groups issues: a project, a saved search or a tag. Folders of other types are served as this class.
 */
@RestPublic
open class IssueFolder : DatabaseEntity() {
    override val xdEntity: XdIssueFolder by entityDelegate()

    open var name: String? by string()

    @RestInternal
    open var issues: Collection<Issue> = emptyList()

    /**
     * The id that names the folder in urls: its name and the local part of its entity id, "name-7".
     */
    @get:JsonIgnore
    open val folderId: String
        get() = "${xdEntity.name}-${entity.id.localId}"

    @RestInternal
    open val fqFolderId: String
        get() = folderId

    @RestInternal
    open val issuesUrl: String
        get() = "${locationService.contextPath}/issues"

    @RestInternal
    open val query: String?
        get() = null

    open fun canUpdateSettings(): Boolean = canUpdate()

    /**
     * The order of the folder's issues; folders that keep no order refuse to be reordered.
     */
    open fun getOrder(folder: IssueFolder, subQuery: String?): EntitySortOrder<Issue> = IssueFolderDisabledSortOrder()

    /**
     * The folder's order, within the issues of the request's query: its issues are read and one is moved after another.
     */
    open val sortOrder: EntitySortOrder<Issue> by readOnlyDelegate(SingleValueResourceFactory()) {
        getOrder(this, gapRequest?.getParameter("query"))
    }

    override fun updateFrom(that: Entity) {
        apply(that, IssueFolder::name)
        updateFromLimited(that)
        doUpdateFrom(that)
    }

    open fun doUpdateFrom(that: Entity) {}

    /**
     * The update a user without the right to update the folder may still make; true when it changed something.
     */
    open fun updateFromLimited(that: Entity): Boolean = false
}
