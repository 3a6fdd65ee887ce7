/*
 * Builds, once at startup, lists of path patterns that can be reached without authentication, then
 * checks each request path against them. After injection, init scans every injected resource whose
 * class carries @AuthIgnored. It adds the class @Path, and for each @AuthIgnored method that has
 * its own @Path it adds the class path followed by the method path. A request is checked against
 * the gap list when its base URI ends with the API prefix, and against the webr list otherwise.
 */
package jetbrains.youtrack.rest

import java.lang.reflect.Method
import javax.annotation.PostConstruct
import javax.ws.rs.Path
import javax.ws.rs.container.ContainerRequestContext
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.gaprest.filters.AuthIgnored
import jetbrains.youtrack.gaprest.filters.StringSegment
import jetbrains.youtrack.gaprest.filters.WildcardSegment
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class AuthIgnoredResourceAnalyzer {
  @Autowired
  lateinit var resources: Collection<Resource<out Entity>>
  // The old web framework's resources live in other modules: this one registers none.
  @Autowired(required = false)
  var webrResources: Collection<jetbrains.mps.webr.rpc.rest.runtime.Resource> = emptyList()
  private val gapAuthIgnoredResources = ArrayList<PathToAnonymousResource>()
  /**
   * These seeded entries come first; init appends the scanned webr resources after them.
   */
  private val webrAuthIgnoredResources = arrayListOf(
      // Always open to anonymous users
      PathToAnonymousResource(listOf("user", "login")),
      PathToAnonymousResource(listOf("user", "current"))
  )

  companion object : KLogging() {
    // Read once when the class loads; it is /api when the system property is unset.
    private val apiPrefix = System.getProperty("youtrack.jetbrains.rest.gap.contextPath", "/api")
  }

  @PostConstruct
  fun init() {
    analyzeResources(resources, gapAuthIgnoredResources, "gap")
    analyzeResources(webrResources, webrAuthIgnoredResources, "webr")
  }

  private fun analyzeResources(input: Collection<Any>, output: MutableList<PathToAnonymousResource>, resourceType: String) {

    for (resource in input) {
      if (resource.javaClass.isAnnotationPresent(AuthIgnored::class.java)) {
        val extractedPath = extractPath(resource)
        output.add(extractedPath)

        // Public methods are scanned, inherited ones included; an annotated method without its own
        // @Path yields null and adds nothing beyond the class path already added.
        resource.javaClass.methods.filter { it.isAnnotationPresent(AuthIgnored::class.java) }.mapNotNull {
          extractPathFromMethod(it, extractedPath)
        }.forEach {
          output.add(it)
        }
      }
    }
  }

  fun isAnonymousAccessAllowed(request: ContainerRequestContext): Boolean {
    val resources = if (isGapRequest(request)) gapAuthIgnoredResources else webrAuthIgnoredResources
    // Blank segments are dropped before matching, so a trailing slash in the request does not stop
    // a match.
    return resources.any { it.matches(request.uriInfo.pathSegments) }
  }

  private fun extractPathFromMethod(method: Method, pathFromClass: PathToAnonymousResource): PathToAnonymousResource? {
    val pathFromAnnotation = method.getAnnotation(Path::class.java) ?: return null
    // Segments holding a path template such as {id} match any value
    val segments = pathFromAnnotation.value.split("/").filter { it.isNotBlank() }.map { if (it.matches(".*\\{.*}.*".toRegex())) WildcardSegment() else StringSegment(it) }
    return PathToAnonymousResource(pathFromClass, segments)
  }

  private fun extractPath(resource: Any): PathToAnonymousResource {
    // A class marked @AuthIgnored without @Path makes init throw, which fails creation of this
    // bean.
    val annotation = resource.javaClass.getAnnotation(Path::class.java)
            ?: throw IllegalStateException("Rest resource without path: ${resource.javaClass.canonicalName}")
    val segments = annotation.value.split("/").filter { it.isNotBlank() }
    return PathToAnonymousResource(segments)
  }


  private fun isGapRequest(request: ContainerRequestContext) = request.uriInfo.baseUri.toString().endsWith("$apiPrefix/")
}
