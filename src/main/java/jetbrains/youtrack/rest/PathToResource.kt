/*
 * Pairs an authenticator with a path pattern of segments and checks whether a request path matches
 * that pattern. A class-level pattern can be extended with a method's segments through the second
 * constructor.
 */
package jetbrains.youtrack.rest

import javax.ws.rs.core.PathSegment

import jetbrains.youtrack.gaprest.filters.CustomAuthResource
import jetbrains.youtrack.gaprest.filters.Segment
import jetbrains.youtrack.gaprest.filters.StringSegment

open class PathToResource {
    val authenticator: CustomAuthResource
    protected val patternSegments: List<Segment>

    constructor(authenticator: CustomAuthResource, segments: List<String>) {
        this.authenticator = authenticator
        patternSegments = segments.map { StringSegment(it) }
    }

    constructor(authenticator: CustomAuthResource, pathToClass: PathToResource, methodPath: List<Segment>) {
        this.authenticator = authenticator
        // The class's segments come first, then the method's.
        patternSegments = (pathToClass.patternSegments + methodPath).toList()
    }

    /**
     * Blank segments, as from a leading or doubled slash, are dropped first, so "/a//b" gives [a,
     * b]. Then the count must equal the pattern's and each segment must match at the same index.
     */
    open fun matches(segments: List<PathSegment>): Boolean {
        val notEmptySegments = segments.filter { it.path.isNotBlank() }

        if (notEmptySegments.size != patternSegments.size) return false

        patternSegments.forEachIndexed { i, segment ->
            if (!segment.matches(notEmptySegments[i])) return false
        }

        return true
    }
}
