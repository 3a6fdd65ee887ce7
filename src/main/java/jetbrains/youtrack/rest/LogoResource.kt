/*
 * Serves the application logo at /logo as a CustomAuthResource whose resolveUser always answers
 * with the guest user. A stored logo is streamed with long-lived caching; when none is stored, the
 * client is redirected to the URL given by a LogoProvider bean.
 */
package jetbrains.youtrack.rest

import java.util.Locale

import javax.servlet.http.HttpServletResponse
import javax.ws.rs.GET
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.core.Context

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.userService
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.api.service.LogoProvider
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.filters.CustomAuth
import jetbrains.youtrack.gaprest.filters.CustomAuthResource
import jetbrains.youtrack.spring.runtime.ServiceLocator

import org.apache.commons.io.IOUtils
import org.springframework.stereotype.Component

@Component
@RestInternal
@javax.ws.rs.Path("/")
class LogoResource() : Resource<Entity>, CustomAuthResource{

    @Context
    private lateinit var response: HttpServletResponse

    override fun resolveUser(req: ContainerRequestContext): XdUser = userService.guest

    @GET
    @javax.ws.rs.Path("/logo")
    @CustomAuth
    fun getLogo()  {

        val logo = xdApplicationMetaData.logo ?: run {
            val providerClassName = LogoProvider::class.java.simpleName
            // Lower-cases the first letter of the simple class name to form the bean name, so
            // LogoProvider becomes logoProvider.
            val providerBeanName = providerClassName.take(1).toLowerCase(Locale.ROOT) + providerClassName.drop(1)
            val provider = ServiceLocator.getBean(providerBeanName) as LogoProvider
            response.sendRedirect(provider.logoUrl)
            // Returns right after the redirect so nothing is written to the body.
            return
        }

        FileMeta(logo)
        val fileStream = PersistentFilesResource.IndexedInputStream(logo.content, logo.size)

        // 1 year
        cacheForOneYear(response)

        // Length is set before the body is copied; use closes the stream even if copying fails.
        response.setContentLength(fileStream.contentLength)
        fileStream.content.use { IOUtils.copyLarge(it, response.outputStream) }
        response.flushBuffer()
    }


}
