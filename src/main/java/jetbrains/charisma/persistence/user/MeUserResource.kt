/*
 * Serves the current user at users/me. Reads wrap the logged-in user's entity as a Me view, and
 * logout drops the HTTP session and the server principal. Sub-paths go first to injected plugin
 * resources, then to the default delegate lookup.
 */
package jetbrains.charisma.persistence.user

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context

import jetbrains.charisma.persistent.security.Me
import jetbrains.charisma.plugin.PluginResource
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlin.reflect.KClass

import org.glassfish.jersey.server.ContainerRequest
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Path("users/me")
@Component
@JvmDefaultWithoutCompatibility
open class MeUserResource : SingletonRootEntityResource<Me>, DelegateBasedSubResourceGetter<Me>, TestEmailSender<Me> {
    /**
     * With required = false the bean still starts when no PluginResource beans exist; the list
     * then stays empty and every sub-path goes to super.
     */
    @Autowired(required = false)
    var plugins: List<PluginResource<in Me>> = emptyList()

    override val baseType: KClass<out Me> get() = Me::class

    override fun doGet(): Me? = XodusDatabase.wrap(Me::class.java, loggedInUser.entity)

    @POST
    @Path("logout")
    fun logout(@Context request: HttpServletRequest) {
        try {
            // Invalidating an already invalidated session throws IllegalStateException; swallowing
            // it ensures the principal is still unset below.
            request.session?.invalidate()
        } catch (ignored: IllegalStateException) {
        }
        principalManager.unsetServerPrincipal()
    }

    override fun getSubResource(path: String): Any {
        val resource = plugins.find { it.path == path }

        // The first plugin with an exactly matching path wins. If doGet returns null, the elvis
        // also falls back to super.getSubResource.
        return resource?.let { plugin -> doGet()?.let { plugin.invoke(it) } } ?: super.getSubResource(path)
    }
}
