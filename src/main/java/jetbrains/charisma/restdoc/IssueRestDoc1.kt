/*
 * Fills a GapDocContainer with REST reference text for issues. One call appends three descriptions
 * in a fixed order: the Issue entity with per-property text and flags, a root resource that pairs
 * Issue with IssuesResource, and the ExternalIssue entity. Each operation that declares a result
 * hands returns the same container being filled, so every nested description is tied to that one
 * container. Nothing is kept between calls, since all state lives in the container passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.ExternalIssue
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.issue.IssuesResource
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

/**
 * Declared as a function type over the container, so callers can treat it like a lambda and invoke
 * it with the container to populate.
 */
internal object IssueRestDoc1 : (GapDocContainer) -> Unit {
    /**
     * Builds each description with apply, so every doc, flag and property call inside a block
     * configures that reference before it is added.
     */
    override fun invoke(container: GapDocContainer) {
        container.entities.add(
                GapEntityDocRef(Issue::class).apply {
                    doc { "Represents an issue." }
                    since { "2017.1" }
                    property(Issue::id) {
                        doc { "The database ID of the issue." }
                    }
                    property(Issue::summary) {
                        doc { "The summary of the issue." }
                    }
                    property(Issue::description) {
                        doc { "The description of the issue." }
                    }
                    property(Issue::updated) {
                        readOnly { true }
                        doc { "The timestamp of the last update of the issue." }
                    }
                    // Sets the result type to Boolean explicitly and does not leave it to be taken
                    // from the property reference; resolved does the same with Long.
                    property(Issue::hasEstimation) {
                        default_ { true }
                        readOnly { true }
                        doc { "Whether the issue has an estimation." }
                        returnType { Boolean::class }
                    }
                    // Besides its text, this property opens a subresource with list, single-get
                    // and update operations. It has no create or delete, unlike tags.
                    property(Issue::projectShortName) {
                        default_ { true }
                        doc { "The short name of the project the issue belongs to." }
                        subResource {
                            doc { "The project of the issue." }
                            getAll {
                                returns(container)
                            }
                            get {
                                returns(container)
                            }
                            update {
                                returns(container)
                            }
                        }
                    }
                    property(Issue::visibility) {
                        default_ { true }
                        doc { "The visibility settings of the issue." }
                    }
                    property(Issue::comments) {
                        readOnly { true }
                        doc { "The comments of the issue." }
                    }
                    property(Issue::attachments) {
                        readOnly { true }
                        doc { "The attachments of the issue." }
                    }
                    // Flagged primary and given a literal sample value, which is the only sample
                    // set on any property in this file.
                    property(Issue::project) {
                        primary { true }
                        doc { "The project the issue belongs to." }
                        sampleValue { "0-0" }
                    }
                    property(Issue::isDraft) {
                        readOnly { true }
                        doc { "Whether the issue is a draft." }
                    }
                    property(Issue::commands) {
                        default_ { true }
                        doc { "The commands applied to the issue." }
                    }
                    // The only property here that is flagged both primary and read-only; project
                    // is primary but not marked read-only.
                    property(Issue::numberInProject) {
                        primary { true }
                        readOnly { true }
                        doc { "The number of the issue in its project." }
                    }
                    property(Issue::created) {
                        readOnly { true }
                        doc { "The timestamp of the issue creation." }
                    }
                    property(Issue::reporter) {
                        doc { "The user who reported the issue." }
                        readOnly { true }
                    }
                    // This subresource carries a title in addition to its doc, and offers get and
                    // update with no getAll, which fits a single estimation value rather than a
                    // collection.
                    property(Issue::totalEstimation) {
                        default_ { true }
                        doc { "The estimation of the issue." }
                        subResource {
                            title { "Issue estimation" }
                            doc { "The estimation of the issue." }
                            get {
                                returns(container)
                            }
                            update {
                                returns(container)
                            }
                        }
                    }
                    property(Issue::voters) {
                        default_ { true }
                        readOnly { true }
                        doc { "The voters of the issue." }
                    }
                    property(Issue::visibleFor) {
                        default_ { true }
                        readOnly { true }
                        doc { "The group the issue is visible for." }
                    }
                    property(Issue::customFields) {
                        readOnly { true }
                        doc { "The custom fields of the issue." }
                    }
                    property(Issue::totalHoursSpent) {
                        default_ { true }
                        doc { "The time spent on the issue." }
                    }
                    property(Issue::tags) {
                        doc { "The tags of the issue." }
                        // Declared inside this property block, so only the tags subresource can
                        // see it. Of its four operations, only get takes the tagId path parameter.
                        val tagIdDescription = "The database ID of the tag."
                        subResource {
                            doc { "The tags of the issue." }
                            getAll {
                                returns(container)
                            }
                            get {
                                pathParam("tagId", tagIdDescription)
                                returns(container)
                            }
                            create {
                                returns(container)
                            }
                            // Delete gets its own doc text but no returns call, so no result is
                            // documented for removing a tag.
                            delete {
                                doc { "Removes the tag from the issue." }
                            }
                        }
                    }
                    property(Issue::resolved) {
                        default_ { true }
                        readOnly { true }
                        doc { "The timestamp of the issue resolution." }
                        returnType { Long::class }
                    }
                    property(Issue::reactions) {
                        default_ { true }
                        readOnly { true }
                        doc { "The reactions to the issue." }
                    }
                    property(Issue::voterName) {
                        default_ { true }
                        doc { "The name of the voter." }
                    }
                    property(Issue::updater) {
                        doc { "The name of the user who last updated the issue." }
                    }
                    property(Issue::links) {
                        readOnly { true }
                        doc { "The issues linked to the issue." }
                    }
                    property(Issue::reporterName) {
                        doc { "The name of the user who reported the issue." }
                    }
                    property(Issue::externalIssue) {
                        readOnly { true }
                        doc { "The external issue the issue is linked to." }
                    }
                })
        // Added after the Issue entity and before ExternalIssue, so the container receives the
        // entities and the resource in that order.
        container.resources.add(
                GapRootResourceDocRef(Issue::class, IssuesResource::class).apply {
                    doc { "Operations with issues." }
                    getAll {
                        returns(container)
                    }
                    // Shared by get, update and delete so the issueId parameter text stays
                    // identical across them. trimIndent removes the common leading indentation of
                    // the raw string, so the source indentation never reaches the generated text.
                    // getAll and create take no issueId.
                    val issueIdDescription = """
                            ID of the issue. You can specify either the database ID of the issue (for example,
                            <code>2-24</code>) or issue ID in the project (for example, <code>TST-5</code>).
                        """.trimIndent()
                    get {
                        pathParam("issueId", issueIdDescription)
                        returns(container)
                    }
                    update {
                        pathParam("issueId", issueIdDescription)
                        returns(container)
                    }
                    create {
                        returns(container)
                    }
                    // Like the tag delete, no result is declared here; the other four operations
                    // each call returns.
                    delete {
                        pathParam("issueId", issueIdDescription)
                    }
                }
        )
        // ExternalIssue is documented with four properties and, unlike Issue, has no since value.
        // Issue::externalIssue above points at this entity.
        container.entities.add(
                GapEntityDocRef(ExternalIssue::class).apply {
                    doc { "Represents an issue in an external system." }
                    property(ExternalIssue::description) {
                        doc { "The description of the external issue." }
                    }
                    property(ExternalIssue::key) {
                        doc { "The key of the external issue." }
                    }
                    property(ExternalIssue::name) {
                        doc { "The name of the external issue." }
                    }
                    property(ExternalIssue::url) {
                        doc { "The URL of the external issue." }
                    }
                })
    }
}
