/*
 * Reads the unfiltered first sample's JSON response body from the container's stored files.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class FirstSampleResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String = container.readFile("get-all-issueTags-id-issues-response.json")
}
