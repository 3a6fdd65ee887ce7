/*
 * Registers the REST request and response filters, the type-resolver header filter and
 * interceptor, and two monitoring features on the Jersey ResourceConfig it is given, and is
 * exposed as the Spring bean "gapInit".
 */
package jetbrains.charisma.main

import jetbrains.gap.resource.monitoring.GAPBigDuplicatedObjectsFilterFeature
import jetbrains.gap.resource.monitoring.GAPMonitorLongSubCollectionsFeature
import jetbrains.gap.resource.pojo.CustomTypeResolverHeaderFilter
import jetbrains.gap.resource.pojo.CustomTypeResolverHeaderWriterInterceptor
import jetbrains.youtrack.gaprest.GapInit
import jetbrains.youtrack.gaprest.filters.StreamingRequestFilter
import org.glassfish.jersey.server.ResourceConfig
import org.springframework.stereotype.Service

@Service("gapInit")
class YouTrackGapInit : GapInit {

  override fun invoke(config: ResourceConfig) {
    // The order of these calls does not set when the filters run: Jersey orders prioritized
    // providers by @Priority. So on requests the silent-marker filter (1999) runs before the
    // transactional filter (2000).
    config.register(YouTrackLicenseFilter::class.java)
    config.register(YouTrackSilentMarkerContextFilter::class.java)
    config.register(YouTrackTransactionalFilter::class.java)
    config.register(StreamingRequestFilter::class.java)
    config.register(YouTrackContextFilter::class.java)

    config.register(CustomTypeResolverHeaderFilter::class.java)
    config.register(CustomTypeResolverHeaderWriterInterceptor::class.java)

    // Register feature monitoring long sub-collections support
    config.register(GAPMonitorLongSubCollectionsFeature::class.java)
    // register feature that monitors already sent duplicated big objects
    config.register(GAPBigDuplicatedObjectsFilterFeature::class.java)
  }
}
