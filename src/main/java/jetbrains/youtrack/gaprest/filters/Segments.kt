package jetbrains.youtrack.gaprest.filters

import javax.ws.rs.core.PathSegment

/** One segment of a resource path pattern. */
interface Segment {
    fun matches(pathSegment: PathSegment): Boolean
}

/** A literal segment. */
class StringSegment(val path: String) : Segment {
    override fun matches(pathSegment: PathSegment): Boolean = path == pathSegment.path
}

/** A path parameter: any one segment. */
class WildcardSegment : Segment {
    override fun matches(pathSegment: PathSegment): Boolean = true
}

/** A path parameter with a pattern. */
class RegexSegment(val regex: String) : Segment {
    override fun matches(pathSegment: PathSegment): Boolean = Regex(regex).matches(pathSegment.path)
}
