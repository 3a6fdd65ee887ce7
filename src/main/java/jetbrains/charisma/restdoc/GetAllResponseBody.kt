/*
 * Returns the sample get-all response body, read from its JSON file through the container on each
 * call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class GetAllResponseBody(private val container: GapDocContainer) : Function0<String> {
  operator override fun invoke(): String = container.readFile("get-all-savedQueries-response.json")
}
