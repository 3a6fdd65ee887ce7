/*
 * Fills in the REST documentation for the create-issue method: a permission note, one boolean
 * query parameter, a two-paragraph description and one sample request. Each block runs against the
 * received method reference as its receiver, and the sample bodies are JSON files loaded through
 * the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.p

/**
 * Used as a function value; the container is held only to load sample files when invoke runs.
 */
class CreateIssue(private val container: GapDocContainer): (GapMethodDocRef) -> Unit {
    override fun invoke(create: GapMethodDocRef) {
        with (create) {
            permissions {
                "Requires permissions: Create Issue"
            }

            // Boolean flag; its text ties its use to an extra permission in every affected
            // project.
            queryParameter("muteUpdateNotifications", GQueryParamType.BOOLEAN) {
                doc {
                    "Set this parameter to <code>true</code> if no notifications should be sent on changes made by this request. This doesn't mute notifications sent by any workflow rules. Using this parameter requires <control>Apply Commands Silently</control> permission in all projects affected by the request. Available since 2021.3."
                }
            }

            doc {
                p {
                    "Create a new issue in the specified project."
                }

                p {
                    "Required fields: <code>summary</code>."
                }
            }

            sample {
                uri { "https://example.youtrack.cloud/api/admin/projects/0-6/issues?fields=id,idReadable,summary,description" }
                requestBody { container.readFile("create-projects-id-issues-request.json") }
                responseBody { container.readFile("create-projects-id-issues-response.json") }
            }
        }
    }
}
