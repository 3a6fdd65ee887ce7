// Stand-in for the outside REST resource framework jetbrains.gap (response monitoring features).
package jetbrains.gap.resource.monitoring

import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.core.Feature
import javax.ws.rs.core.FeatureContext

/** Logs responses whose collections are longer than `jetbrains.gap.monitoring.maxCollectionSize` (default 10000). */
class GAPMonitorLongSubCollectionsFeature : Feature {
    override fun configure(context: FeatureContext): Boolean {
        context.register(LongCollectionsFilter())
        return true
    }

    class LongCollectionsFilter : ContainerResponseFilter {
        private val limit = Integer.getInteger("jetbrains.gap.monitoring.maxCollectionSize", 10000)
        override fun filter(request: ContainerRequestContext, response: ContainerResponseContext) {
            val size = (response.entity as? Collection<*>)?.size ?: return
            if (size > limit) org.slf4j.LoggerFactory.getLogger(GAPMonitorLongSubCollectionsFeature::class.java)
                .warn("Response of ${request.uriInfo.path} has $size elements")
        }
    }
}

/** Logs responses bigger than `jetbrains.gap.monitoring.maxResponseLength` bytes (default 10 MB). */
class GAPBigDuplicatedObjectsFilterFeature : Feature {
    override fun configure(context: FeatureContext): Boolean {
        context.register(BigResponseFilter())
        return true
    }

    class BigResponseFilter : ContainerResponseFilter {
        private val limit = Integer.getInteger("jetbrains.gap.monitoring.maxResponseLength", 10 shl 20)
        override fun filter(request: ContainerRequestContext, response: ContainerResponseContext) {
            if (response.length > limit) org.slf4j.LoggerFactory.getLogger(GAPBigDuplicatedObjectsFilterFeature::class.java)
                .warn("Response of ${request.uriInfo.path} is ${response.length} bytes")
        }
    }
}
