/*
 * Wraps every REST request in a transient store session. The request filter begins the session and
 * stores it as a request property. The response filter reverts it on error statuses and flushes it
 * otherwise. A closeable registered with Jersey aborts the session if it is still open when
 * request processing ends, and abortSession lets other code abort the stored session and clear the
 * property.
 */
package jetbrains.charisma.main

import com.jetbrains.teamsys.dnq.database.TransientStoreUtil
import java.io.Closeable
import javax.annotation.Priority
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.core.Context
import javax.ws.rs.ext.Provider
import jetbrains.exodus.ExodusException
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.persistentDataEnvironment
import jetbrains.youtrack.spring.controller.WebLocalScope
import mu.NamedKLogging
import org.glassfish.jersey.server.CloseableService
import org.glassfish.jersey.server.ContainerRequest

@Provider
@PreMatching
@Priority(2000)
class YouTrackTransactionalFilter(
    @param:Context val closeableService: CloseableService
) : ContainerRequestFilter, ContainerResponseFilter {

    companion object : NamedKLogging(YouTrackLicenseFilter::class.java.canonicalName) {
        private val SESSION_KEY = YouTrackLicenseFilter::class.java.canonicalName + ".STORE_SESSION"

        /**
         * This assumes the property is set. The cast fails if no session was stored, so call it
         * only between this class's request filter and the end of the response.
         */
        fun abortSession(request: ContainerRequest) {
            val session = request.getProperty(SESSION_KEY) as TransientStoreSession
            session.abort()
            request.setProperty(SESSION_KEY, null)
        }
    }


    override fun filter(context: ContainerRequestContext) {
        // A session still attached to this thread from earlier work is aborted, so the request
        // starts with a fresh one.
        var session = DnqUtils.getCurrentTransientSession()
        if (session != null) {
            TransientStoreUtil.abort(session)
        }
        session = beginTransaction()
        logger.debug("Begin rest transaction")
        context.setProperty(SESSION_KEY, session)

        // This is a fail-safe: the closeable aborts the session if it is still open when Jersey
        // closes the request's closeables, whatever path the response took.
        closeableService.add(TransactionCloseable(session))
    }

    private fun beginTransaction(): TransientStoreSession {
        val session = DnqUtils.beginTransientSession()
        return session
    }

    /**
     * 1. If [ContainerResponseContext.statusInfo] is 4xx or higher revert changes.
     * 2. Otherwise flush all changes of the transaction.
     * @param request jersey request context
     * @param response jersey response context
     */
    override fun filter(request: ContainerRequestContext, response: ContainerResponseContext) {
        val session = request.getProperty(SESSION_KEY) as? TransientStoreSession
        if (session != null) {
            // Reverting is skipped for a session that is already aborted, for instance through
            // abortSession.
            if (isRevertRequired(response)) {
                if (!session.isAborted) {
                    session.revert()
                }
                logger.debug("Revert rest transaction")
            } else {
                try {
                    logger.debug("Commit rest transaction")
                    // Flushing repeats until no changes remain, so changes that appear during a
                    // flush are written too.
                    while (session.hasChanges()) {
                        session.flush()
                    }
                } catch (e: ExodusException) {
                    try {
                        // Only when no failure is recorded yet is a read-only
                        // transaction tried as a probe. If the probe throws, the recorded value
                        // becomes this flush error. The error is rethrown in every case.
                        if (WebLocalScope.getContainer().context.getAttribute("unavailableException") == null) {
                            val transaction = persistentDataEnvironment.beginReadonlyTransaction()
                            transaction.abort()
                        }
                    } catch (e1: Throwable) {
                        WebLocalScope.getContainer().context.setAttribute("unavailableException", e)
                    }
                    logger.warn("Can't commit rest transaction", e)
                    throw e
                } catch (e: RuntimeException) {
                    logger.warn("Can't commit rest transaction", e)
                    throw e
                }

            }
        }
    }

    private fun isRevertRequired(response: ContainerResponseContext): Boolean {

        val info = response.statusInfo;
        // A status of 404 or 500 gives true and the changes are reverted; 200 or 302 gives false
        // and they are flushed.
        return info.statusCode >= 400;

    }

    inner class TransactionCloseable(private val transaction: TransientStoreSession) : Closeable {
        override fun close() {
            if (transaction.isOpened) {
                logger.debug("Abort rest transaction from fail-safe wrapper")
                transaction.abort()
            }
        }
    }
}
