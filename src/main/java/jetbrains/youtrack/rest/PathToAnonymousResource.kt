/*
 * Holds one anonymous-access pattern as a list of segments and tests a request path against it,
 * segment by segment.
 */
package jetbrains.youtrack.rest

import javax.ws.rs.core.PathSegment

import jetbrains.youtrack.gaprest.filters.Segment
import jetbrains.youtrack.gaprest.filters.StringSegment

internal class PathToAnonymousResource private constructor() {

  lateinit var patternSegments: List<Segment>

  fun matches(segments: List<PathSegment>): Boolean {
    val notEmptySegments = segments.filter { it.path.isNotBlank() }
    // Example: the pattern user/login against the request user/login/ keeps two non-blank
    // segments, so the sizes agree and each pair is then tested.
    if (notEmptySegments.size != patternSegments.size) {
      return false
    }
    return patternSegments.withIndex().all { (index, segment) -> segment.matches(notEmptySegments[index]) }
  }

  constructor(segments: List<String>) : this() {
    patternSegments = segments.map { StringSegment(it) }
  }

  constructor(pathToClass: PathToAnonymousResource, methodPath: List<Segment>) : this() {
    patternSegments = pathToClass.patternSegments + methodPath
  }
}
