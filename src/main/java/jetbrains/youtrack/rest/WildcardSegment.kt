/*
 * A pattern segment that matches any request segment, whatever its text.
 */
package jetbrains.youtrack.rest

import jetbrains.youtrack.gaprest.filters.Segment
import javax.ws.rs.core.PathSegment

internal class WildcardSegment : Segment {
  override fun matches(pathSegment: PathSegment): Boolean {
    return true
  }
}
