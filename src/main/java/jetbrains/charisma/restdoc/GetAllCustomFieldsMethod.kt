/*
 * Configures a method doc reference with a description and a sample request, where the sample's
 * response body is loaded from the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class GetAllCustomFieldsMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override fun invoke(getAll: GapMethodDocRef) = with(getAll) {
        doc {
            "Get the list of available custom fields of the issue."
        }
        sample {
            uri {
                "https://example.youtrack.cloud/api/issues/2-7/fields?fields=id,name,value(id,name)"
            }
            responseBody {
                // Resolved by file name through the constructor-supplied container each time this
                // block runs.
                container.readFile("get-all-issues-id-customFields-response.json")
            }
        }
    }

}
