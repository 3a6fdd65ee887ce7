/*
 * Describes the REST method that updates an issue custom field by configuring a GapMethodDocRef
 * step by step. It sets the permissions, the id path segment, a boolean muteUpdateNotifications
 * query parameter and the main documentation, and then adds two samples. The second sample covers
 * fields governed by a state machine and reads its request and response bodies from JSON files
 * through the container the instance holds.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The container is kept so the samples can read their example files when the block is invoked.
 */
class IssueRestDocUpdateBlock(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions(IssueFieldUpdatePermissions)
        val id = "id"
        update.pathSegment(id, IssueFieldUpdateIdDoc)
        update.queryParameter("muteUpdateNotifications", GQueryParamType.BOOLEAN, IssueFieldUpdateSilentParam)
        update.doc(IssueFieldUpdateDoc())
        update.sample(IssueFieldUpdateSample(container))
        update.sample {
            description {
                val stateDescriptionBeforeLink = """<p>To update an issue custom field that is regulated by a state-machine workflow rule, """ +
                        """you'll need to pass an ID of a transition event with the request body.</p>"""
                val statesDescriptionAfterLink = """<p>Possible transition events are regulated by the state-machine rule. """ +
                        """You can check the list of possible transitions from a particular state by making a """ +
                        """GET request to the issue first. Check the corresponding sample above.</p>"""
                // The last expression is the lambda's result, so the two HTML paragraphs are
                // joined with no separator between them.
                stateDescriptionBeforeLink + statesDescriptionAfterLink
            }
            uri {
                "https://example.youtrack.cloud/api/issues/NP-163/fields/82-11?fields=id,name,value(id,name)"
            }
            requestBody {
                container.readFile("update-issues-id-fields-id-request-state-machine.json")
            }
            responseBody {
                container.readFile("update-issues-id-fields-id-response-state-machine.json")
            }
        }
    }
}
