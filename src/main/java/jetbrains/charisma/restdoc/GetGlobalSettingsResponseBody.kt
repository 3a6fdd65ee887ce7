/*
 * Reads the sample GET response JSON from the container again on every call, so nothing is cached.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetGlobalSettingsResponseBody(private val container: GapDocContainer) : Function0<String> {
    override fun invoke(): String = container.readFile("get-globalSettings-response.json")
}
