/*
 * Supplies the query-cancelling policy for the current thread. During an ordinary HTTP request it
 * builds a Policy timed from the moment the request started. With no request, or for a streaming
 * request, it returns a short-lived policy, and only once the application has shut down. Policy
 * decides whether to cancel from the elapsed time against its timeout, the shutdown state, and the
 * instant recorded by kickAll in the settings component; refresh restarts its clock. When dynamic
 * mode is turned on by a system property, path-prefix timeouts from QueryCancellingPolicySettings
 * replace the default.
 */
package jetbrains.charisma.maintenance

import javax.servlet.http.HttpServletRequest

import jetbrains.charisma.exception.ApplicationIsShuttingDownException
import jetbrains.charisma.exception.ProcessingTookTooLongException
import jetbrains.charisma.main.YouTrackInit
import jetbrains.exodus.entitystore.QueryCancellingPolicy
import jetbrains.teamsys.dnq.runtime.util.TransientQueryCancellingPolicyProvider
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ApplicationStateHolder
import jetbrains.youtrack.config.applicationStateHolder
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.spring.controller.WebLocalScope
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Service

@Service("transientQueryCancellingPolicyProvider")
class QueryCancellingPolicyProviderImpl : TransientQueryCancellingPolicyProvider {

    private val settings: QueryCancellingPolicySettings
        get() = ServiceLocator.getBean("QueryCancelling") as QueryCancellingPolicySettings

    /**
     * Returns null when no policy applies: a non-streaming request with no recorded start time, or
     * no request or a streaming request while the application is not shut down.
     */
    override val queryCancellingPolicy: QueryCancellingPolicy?
        get() {
            val request = BaseApplication.getRequest()
            // Streaming requests fall through to the shutdown check instead of getting a
            // request-duration limit.
            if (request != null && request.getAttribute("STREAMING_REQUEST_KEY") == null) {
                val startRequestProcessingTime = BaseApplication.getStartRequestProcessingTime()
                if (startRequestProcessingTime != null) {
                    return computeDynamicPolicy(startRequestProcessingTime, request)
                }
            } else {
                val applicationStateHolder = applicationStateHolderSafe
                if (applicationStateHolder != null
                        && applicationStateHolder.get() == ApplicationState.SHUT_DOWN) {
                    return Policy(System.currentTimeMillis(), SHUTTING_DOWN_TIMEOUT)
                }
            }
            return null
        }

    /**
     * Uses the timeout of the first stored prefix that matches the request path, so the map's
     * iteration order decides between overlapping prefixes such as "/issue" and "/issues" for
     * "/issues/1". Falls back to TIMEOUT.
     */
    private fun computeDynamicPolicy(startedTime: Long, request: HttpServletRequest): Policy {
        if (ENABLE_DYNAMIC) {
            val path = request.pathInfo ?: ""
            for (entry in settings.state.entries) {
                if (path.startsWith(entry.key)) {
                    return Policy(startedTime, entry.value)
                }
            }
        }
        return Policy(startedTime)
    }

    companion object {
        private val DEFAULT_TIMEOUT: Long = 5 * 60 * 1000
        private val SHUTTING_DOWN_TIMEOUT: Long = 500 // 500ms
        /**
         * Timeout in milliseconds, read once from a system property; the default is 300000 ms
         * (five minutes).
         */
        private val TIMEOUT: Long = java.lang.Long.getLong("jetbains.webr.uiQueryCancellingPolicyTimeout", DEFAULT_TIMEOUT)
        internal val ENABLE_DYNAMIC = java.lang.Boolean.getBoolean("jetbains.webr.enableDynamicCancellingPolicy")

        /**
         * Returns null until the web container exists and YouTrack initialisation has finished, so
         * callers treat that period as not shutting down.
         */
        internal val applicationStateHolderSafe: ApplicationStateHolder?
            get() {
                val server = WebLocalScope.containerDontCreate
                return if (server != null && YouTrackInit.isInitFinished(server.context))
                    applicationStateHolder
                else
                    null
            }
    }

    private class Policy(var startedTime: Long, val timeOut: Long = TIMEOUT) : QueryCancellingPolicy,
            RefreshableQueryCancellationPolicy {

        /**
         * Example with default settings: a query that has run 400 ms is kept; at 600 ms it is
         * cancelled only if the application is shutting down; past 300000 ms it is cancelled
         * whatever the state.
         */
        override fun needToCancel(): Boolean {
            val duration = System.currentTimeMillis() - startedTime
            // queries started before the last kickAll are cancelled once they run longer than 900ms
            if (ENABLE_DYNAMIC && duration > 900 && startedTime < stopTheWorld) {
                return true
            }
            if (duration <= timeOut) {
                return applicationStateHolderSafe?.isShuttingDown == true && duration > SHUTTING_DOWN_TIMEOUT
            }
            return true
        }

        /**
         * Restarts the clock, so time spent before the refresh no longer counts toward timeOut or
         * the 900 ms rule.
         */
        override fun refresh() {
            startedTime = System.currentTimeMillis()
        }

        /**
         * Chooses the exception from the current shutdown state, not from the condition in
         * needToCancel that fired.
         */
        override fun doCancel() {
            if (applicationStateHolderSafe?.isShuttingDown == true) {
                throw ApplicationIsShuttingDownException()
            }
            throw ProcessingTookTooLongException()
        }
    }
}
