/*
 * Turns on silent mode for one request when its query string carries muteUpdateNotifications=true.
 * It sets the unsafe silent flag and adds the silent-apply event marker, and the response phase
 * clears both.
 */
package jetbrains.charisma.main

import javax.annotation.Priority
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.ext.Provider
import jetbrains.charisma.persistent.silentApplyEventMarker
import jetbrains.youtrack.api.events.unsafeSilentMarkerProvider

@Provider
@PreMatching
@Priority(1999)
class YouTrackSilentMarkerContextFilter : ContainerResponseFilter, ContainerRequestFilter {

  companion object {
    const val SILENT_PARAM_NAME = "muteUpdateNotifications"
  }

  override fun filter(requestContext: ContainerRequestContext?) {
    val silentParam: String? = requestContext
      ?.uriInfo
      ?.queryParameters
      ?.getFirst(SILENT_PARAM_NAME)

    // Only the exact lowercase string "true" enables silent mode; "TRUE", "1" or a missing
    // parameter leave notifications on. The response filter clears both flags for every request
    // either way.
    if (silentParam == "true") {
      unsafeSilentMarkerProvider.setSilentUnsafe(true)
      silentApplyEventMarker.add()
    }
  }

  override fun filter(requestContext: ContainerRequestContext?, responseContext: ContainerResponseContext?) {
    silentApplyEventMarker.remove()
    unsafeSilentMarkerProvider.setSilentUnsafe(false)
  }
}
