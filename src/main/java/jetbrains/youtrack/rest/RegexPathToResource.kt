/*
 * Checks whether a request path fits a route pattern. The pattern segments are compiled once, at
 * construction, into one anchored regular expression. The request segments are joined with slashes
 * and tested against it. A literal first segment is compared directly before the regex runs, so
 * routes whose first segment differs are rejected cheaply.
 */
package jetbrains.youtrack.rest

import javax.ws.rs.core.PathSegment

import jetbrains.youtrack.gaprest.filters.CustomAuthResource
import jetbrains.youtrack.gaprest.filters.RegexSegment
import jetbrains.youtrack.gaprest.filters.Segment
import jetbrains.youtrack.gaprest.filters.StringSegment
import jetbrains.youtrack.gaprest.filters.WildcardSegment

class RegexPathToResource(authenticator: CustomAuthResource, pathToClass: PathToResource, methodPath: List<Segment>) :
    PathToResource(authenticator, pathToClass, methodPath) {
    private val pathRegex: Regex

    init {
        pathRegex = createWholePathRegex(patternSegments)
    }

    override fun matches(segments: List<PathSegment>) : Boolean {
        val firstSegment = patternSegments.first()
        // Both lists must be non-empty, since first() throws NoSuchElementException on an empty
        // list. The shortcut applies only when the pattern starts with a literal segment.
        if (firstSegment is StringSegment && !firstSegment.matches(segments.first())) {
            return false
        }
        val urlPath = segments.joinToString("/", prefix = "/", transform = {it.path})
        return pathRegex.matches(urlPath)
    }

    /**
     * For example, the segments literal "issues", a wildcard and a regex "\d+" produce
     * ^\/issues\/[^\/]+\/\d+$. Literal paths are inserted as they are, and a wildcard matches
     * exactly one non-empty segment.
     */
    private fun createWholePathRegex(patternSegments: List<Segment>): Regex {
        return Regex(patternSegments.map {
            when (it) {
                is StringSegment -> it.path
                is RegexSegment -> it.regex
                is WildcardSegment -> "[^\\/]+"
                else -> throw IllegalStateException("Unrecognized segment type ${it.javaClass.name}")
            }
        }.joinToString("\\/", prefix = "^\\/", postfix = "$"))
    }

}
