/*
 * Holds per-path-prefix query timeouts in milliseconds for QueryCancellingPolicyProviderImpl and
 * exposes them over JMX, along with an operation that marks an instant after which older queries
 * are cancelled.
 */
package jetbrains.charisma.maintenance

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.jmx.ManagedResourceType

import org.springframework.jmx.export.annotation.ManagedOperation
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component

@LocalScoped
@ManagedResource
@ManagedResourceType("Maintenance")
@Component("QueryCancelling")
class QueryCancellingPolicySettings {
    /**
     * Seeded only when dynamic cancelling is on; a ConcurrentHashMap lets JMX edits run alongside
     * request threads that read it.
     */
    internal val state: MutableMap<String, Long> = if (QueryCancellingPolicyProviderImpl.ENABLE_DYNAMIC) ConcurrentHashMap(mapOf(
            "/issue" to 15000L,
            "/search" to 25000L,
            "/issues" to 25000L,
            "/_events" to 15000L,
            "/api" to 30000L,
            "/rest" to 30000L
    )) else Collections.emptyMap()

    @ManagedOperation
    fun listCustomizations() = state.entries.sortedBy { it.key }
            .fold("Customizations:") { result, e -> result + "\n${e.key} -> ${e.value}" }

    @ManagedOperation
    fun addCustomization(key: String, value: Float) {
        // The value is given in seconds, so 2.5 is stored as 2500 ms; an existing key is replaced.
        state[key] = (value * 1000).toLong()
    }

    @ManagedOperation
    fun removeCustomization(key: String) {
        state.remove(key)
    }

    @ManagedOperation
    fun kickAll() {
        // Policy.needToCancel then cancels queries started before this instant once they run past
        // 900 ms, but only in dynamic mode.
        stopTheWorld = System.currentTimeMillis()
    }
}
