/*
 * Writes the Issue entity description into a doc builder: one introductory paragraph, then a
 * chapter titled Related Resources holding a paragraph and a list of links to three issue
 * endpoints.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

object IssueEntityDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(doc: GapDocStringBuilder) = with(doc) {
        p { "Represents an issue in YouTrack." }

        chapter(title = "Related Resources") {
            p { "Below you can find the list of resources that let you work with this entity." }

            // Each item is raw HTML anchor markup whose href names the endpoint's documentation
            // page.
            list {
                li { "<a href=\"resource-api-issues.xml\">/api/issues</a>" }
                li { "<a href=\"resource-api-issues-issueID-links-linkID-issues.xml\">/api/issues/{issueID}/links/{linkID}/issues</a>" }
                li { "<a href=\"resource-api-admin-projects-projectID-issues.xml\">/api/admin/projects/{projectID}/issues</a>" }
            }
        }
    }
}
