/*
 * Builds REST documentation for issue folders and projects, plus the root resource that exposes
 * project operations, by adding doc references to a GapDocContainer. The singleton is itself a
 * function from container to Unit, so it can be passed or called wherever such a lambda is
 * expected. Entity refs describe a persistent class field by field through Kotlin property
 * references. The root resource ref pairs the Project entity with ProjectsResource and documents
 * its operations.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.security.ProjectsResource
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

internal object ProjectRestDocContainerConfig : (GapDocContainer) -> Unit {
    override fun invoke(container: GapDocContainer) {
        // Nothing is returned. The container's entity and resource collections are changed in
        // place.
        val entities = container.entities

        // apply configures the ref before add, so the container receives it already described.
        entities.add(GapEntityDocRef(IssueFolder::class).apply {
            doc { "Represents a folder that groups issues." }
            property(IssueFolder::id) { doc { "The ID of the folder." } }
            property(IssueFolder::name) {
                // Project marks both name and shortName as primary as well.
                primary { true }
                doc { "The name of the folder." }
            }
        })

        entities.add(GapEntityDocRef(Project::class).apply {
            doc { "Represents a YouTrack project." }
            property(Project::archived) { doc { "If true, the project is archived." } }
            property(Project::createdBy) {
                // createdBy, customFields and leader are the only properties in this config
                // flagged with default_.
                default_ { true }
                doc { "The user who created the project." }
            }
            property(Project::description) { doc { "The description of the project." } }
            property(Project::customFields) {
                default_ { true }
                doc { "Custom fields attached to the project." }
                // The element type is given as the string "ProjectCustomField" rather than as a
                // class reference.
                returnTypes(listOf("ProjectCustomField"))
            }
            property(Project::fromEmail) { doc { "The email address used to send notifications." } }
            property(Project::replyToEmail) { doc { "The email address used for replies to notifications." } }
            property(Project::iconUrl) { doc { "The URL of the project icon." } }
            property(Project::issues) {
                doc { "Issues that belong to the project." }
                // nested endpoints for the issues of a project
                subResource {
                    doc { "Operations with the issues of a project." }
                    val issueIdDescription = "Database ID of the issue."
                    getAll { doc { "Get the list of issues in the project." } }
                    create { doc { "Add a new issue to the project." } }
                    update { doc { "Update an issue in the project. $issueIdDescription" } }
                    get { doc { "Read a specific issue of the project. $issueIdDescription" } }
                    delete { doc { "Delete an issue from the project. $issueIdDescription" } }
                }
            }
            property(Project::leader) {
                default_ { true }
                doc { "The owner of the project." }
            }
            property(Project::name) {
                primary { true }
                doc { "The name of the project." }
            }
            property(Project::startingDay) { doc { "The first day of the week for the project." } }
            property(Project::shortName) {
                primary { true }
                doc { "The short name of the project." }
            }
            property(Project::team) { doc { "The team of the project." } }
            property(Project::template) { doc { "If true, the project is a template." } }
            property(Project::hideFromGuests) { doc { "If true, the project is hidden from guests." } }
        })

        val resources = container.resources
        // Binds the Project entity to the ProjectsResource class, so these operations are
        // documented as the projects endpoint.
        resources.add(GapRootResourceDocRef(Project::class, ProjectsResource::class).apply {
            doc { "Operations with projects." }
            // Appended only to get, update and delete, which target one project identified by
            // entity ID or short name.
            val projectIdDescription = "ID of the project. To identify the project, you can use " +
                    "either its database entity ID or the short name."
            getAll { doc { "Get the list of all available projects." } }
            get { doc { "Read settings of a specific project. $projectIdDescription" } }
            create { doc { "Create a new project." } }
            update { doc { "Update settings of a specific project. $projectIdDescription" } }
            delete { doc { "Delete a specific project. $projectIdDescription" } }
        })
    }
}
