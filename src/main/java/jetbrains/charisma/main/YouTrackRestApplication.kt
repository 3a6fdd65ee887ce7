package jetbrains.charisma.main

import javax.ws.rs.Path
import javax.ws.rs.ext.Provider
import jetbrains.gap.resource.json.GapFeature
import jetbrains.youtrack.gaprest.GapInit
import jetbrains.youtrack.rest.filters.YoutrackCacheControlResponseFilter
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.glassfish.jersey.media.multipart.MultiPartFeature
import org.glassfish.jersey.server.ResourceConfig

/**
 * The REST servlet's application: the `@Path` beans of the Spring context, served through the REST framework, with
 * the exception mappers (`@Provider` beans), the CORS and cache-control response filters, and the filters and
 * features that the "gapInit" bean registers.
 */
class YouTrackRestApplication : ResourceConfig() {
  init {
    register(GapFeature::class.java)
    register(MultiPartFeature::class.java)
    registerInstances(*ServiceLocator.getBeansWithAnnotation(Path::class.java).toTypedArray())
    registerInstances(*ServiceLocator.getBeansWithAnnotation(Provider::class.java).toTypedArray())
    registerInstances(ServiceLocator.getBean("corsContainerFilter"), YoutrackCacheControlResponseFilter())
    ServiceLocator.getBean<GapInit>("gapInit")(this)
  }
}
