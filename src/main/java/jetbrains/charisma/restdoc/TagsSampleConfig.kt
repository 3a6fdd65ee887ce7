/*
 * Fills in a sample exchange for listing an issue's tags. It sets a fixed request URI that asks
 * for the name, owner and visibility fields. The response body is read from a JSON file through
 * the injected container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class TagsSampleConfig(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri { "https://example.youtrack.cloud/api/issues/NP-12/tags?fields=name,owner(login,name),visibleFor(name,id)" }
        sample.responseBody { container.readFile("get-all-issue-tags-response.json")}
    }
}
