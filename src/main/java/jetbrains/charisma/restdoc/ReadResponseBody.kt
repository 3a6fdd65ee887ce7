/*
 * Returns the sample read response body, loaded from its JSON file through the container on each
 * call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class ReadResponseBody(private val container: GapDocContainer) : Function0<String> {
  operator override fun invoke(): String = container.readFile("get-savedQueries-id-response.json")
}
