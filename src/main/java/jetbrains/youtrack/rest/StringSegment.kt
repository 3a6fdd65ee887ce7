/*
 * A pattern segment that matches a request segment only when its text is exactly equal.
 */
package jetbrains.youtrack.rest

import jetbrains.youtrack.gaprest.filters.Segment
import javax.ws.rs.core.PathSegment

internal class StringSegment(val path: String) : Segment {
  override fun matches(pathSegment: PathSegment): Boolean {
    return path == pathSegment.path
  }
}
