/*
 * Builds, at startup, path patterns for every injected CustomAuthResource and later finds the
 * authenticator for a request by its path segments. init turns each resource's class @Path, its
 * subResources and its public @CustomAuth methods into PathToResource or RegexPathToResource
 * entries, in that order. getAuthenticator scans the list in insertion order, so init must run
 * before any lookup, and earlier entries win over later ones.
 */
package jetbrains.youtrack.rest

import java.lang.reflect.Method

import javax.annotation.PostConstruct
import javax.ws.rs.Path
import javax.ws.rs.container.ContainerRequestContext

import jetbrains.youtrack.gaprest.filters.Authenticator
import jetbrains.youtrack.gaprest.filters.CustomAuth
import jetbrains.youtrack.gaprest.filters.CustomAuthResource
import jetbrains.youtrack.gaprest.filters.RegexSegment
import jetbrains.youtrack.gaprest.filters.Segment
import jetbrains.youtrack.gaprest.filters.StringSegment
import jetbrains.youtrack.gaprest.filters.WildcardSegment

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class CustomAuthResourceRegistry {

    @Autowired
    lateinit var resources: Collection<CustomAuthResource>

    companion object : KLogging()

    private val customAuthPaths = mutableListOf<PathToResource>()

    @PostConstruct
    fun init() {
        resources.forEach {
            // Throws if the resource class has no @Path, which aborts the whole init.
            val pathFromClass = extractPath(it)
            customAuthPaths.add(pathFromClass)

            it.subResources.forEach { sub ->
                val subPath = PathToResource(it, pathFromClass, sub)
                customAuthPaths.add(subPath)
            }

            // Class.methods returns only public methods, inherited ones included, so a non-public
            // @CustomAuth method is never registered.
            val methods = it::class.java.methods
            methods.filter { m -> m.isAnnotationPresent(CustomAuth::class.java) }.forEach { m ->
                val methodPath = extractPathFromMethod(it, m, pathFromClass)
                if (methodPath != null) {
                    customAuthPaths.add(methodPath)
                }
            }
        }
    }

    fun getAuthenticator(request: ContainerRequestContext): Authenticator? {
        // Null when no entry matches the request path.
        return customAuthPaths.firstOrNull { path -> path.matches(request.uriInfo.pathSegments) }?.authenticator
    }

    private fun extractPathFromMethod(resource: CustomAuthResource, method: Method, pathFromClass: PathToResource): PathToResource? {
        // A @CustomAuth method without its own @Path yields null and is left out of the registry.
        val pathFromAnnotation = if (method.isAnnotationPresent(Path::class.java)) {
            method.getAnnotation(Path::class.java)
        } else {
            null
        } ?: return null;

        val wildcardPattern = Regex(".*\\{.*}.*")
        // Only a segment that is entirely {name:regex} with an alphanumeric name counts as a
        // regex: {id:[0-9]+} becomes RegexSegment("[0-9]+"). Both {id} and {my-id:x} fail this
        // test and, because they contain braces, become wildcards; a plain segment such as logo
        // stays a StringSegment.
        val regexPattern = Regex("^\\{[a-zA-Z0-9]+:(.*)}$")

        val segments = pathFromAnnotation.value.split("/").filter { i -> !i.isBlank() }.map { i ->
            when {
                regexPattern.matches(i) -> {
                    val result = regexPattern.find(i)!!
                    RegexSegment(result.groupValues[1])
                }
                wildcardPattern.matches(i) -> {
                    WildcardSegment()
                }
                else -> {
                    StringSegment(i)
                }
            }
        }
        // One regex segment is enough to pick the regex-aware path type.
        return if (segments.any { s -> s is RegexSegment }) {
            RegexPathToResource(resource, pathFromClass, segments)
        } else {
            PathToResource(resource, pathFromClass, segments)
        }
    }

    private fun extractPath(resource: CustomAuthResource): PathToResource {
        val annotation = resource::class.java.getAnnotation(Path::class.java) ?: throw IllegalStateException("Rest resource without path: ${resource::class.java.canonicalName}")
        // Leading, trailing and doubled slashes are dropped, so a class path of "/" gives an empty
        // segment list.
        val list = annotation.value.split("/").filter { i -> !i.isBlank() }
        return PathToResource(resource, list)
    }

}
