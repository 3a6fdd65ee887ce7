/*
 * Reads the filtered sample's stored JSON response body from the container on each call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class FilteredSampleResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String = container.readFile("get-all-issueTags-id-issues-response-filtered-fields.json")
}
