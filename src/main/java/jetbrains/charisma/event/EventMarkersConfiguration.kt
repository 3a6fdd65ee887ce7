/*
 * Declares two EventMarker beans with distinct ids, 1 and 5, which Spring injects into
 * EventIssueListener's marker list.
 */
package jetbrains.charisma.event

import jetbrains.youtrack.api.events.EventMarker
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class EventMarkersConfiguration {
    @Bean("silentApplyEventMarker")
    open fun getSilentEventMarker() : EventMarker {
        val marker = EventMarker()
        marker.id = 1
        return marker
    }

    @Bean("systemApplyEventMarker")
    open fun getSystemEventMarker() : EventMarker {
        // EventIssueListener skips producing events while this system marker is the thread's
        // current marker.
        val marker = EventMarker()
        marker.id = 5
        return marker
    }
}
