/*
 * Tracks which issues are being updated so that a second concurrent update of the same issue can
 * be detected. isUpdating claims an issue ID, and finishUpdate releases it, so the two calls must
 * be paired. Both do nothing unless the system property is set to true.
 */
package jetbrains.charisma.main

import java.util.concurrent.ConcurrentHashMap

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.youtrack.core.annotations.LocalScoped

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@LocalScoped
@Service(value = "issueUpdateMonitoringService")
class IssueUpdateMonitoringService(@Autowired private val queryEngine: YouTrackTransientQueryEngine) {

    /**
     * Read once at construction; any value other than "true", ignoring case, leaves tracking off.
     */
    val enabled: Boolean = System.getProperty(FAIL_ON_CONCURRENT_UPDATES, "false").toBoolean()

    private val issueTypePrefix: String = "${queryEngine.issueType}-"

    internal val accessingIssues: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()


    /**
     * IDs that start with the issue type name followed by a dash count as database IDs.
     */
    fun isDatabaseId(issueId: String) = issueId.startsWith(issueTypePrefix)

    fun isUpdating(issueId: String): Boolean {
        if (enabled) {
            // putIfAbsent is atomic: the first caller gets null and holds the issue, and later
            // callers get true until finishUpdate removes the entry.
            val result = accessingIssues.putIfAbsent(issueId, true)
            return result != null
        }
        return false
    }

    fun finishUpdate(issueId: String) {
        if (enabled) {
            accessingIssues.remove(issueId)
        }
    }

    companion object {
        const val FAIL_ON_CONCURRENT_UPDATES = "youtrack.feature.failOnIssueConcurrentUpdates"
    }
}
