/*
 * Routes each log event to a per-domain appender chosen by the event's "domain" context value.
 * Subclasses build these appenders through createAppender, which is called lazily, and the
 * appenders map keeps them until stop() discards them. Events tagged SERVER_SCOPED_LOGS go to the
 * "serverScoped" logger instead, and untagged events in hosted mode go to the "fallback" logger.
 */
package jetbrains.youtrack.logging

import java.util.concurrent.ConcurrentHashMap

import jetbrains.charisma.main.config.ConfigurationUtil

import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.core.Filter
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.appender.AbstractAppender
import org.apache.logging.log4j.core.config.Configuration
import org.apache.logging.log4j.core.config.Property
import org.apache.logging.log4j.core.layout.PatternLayout

abstract class AbstractMultiplexingFileAppender(name: String, filter: Filter?, layout: PatternLayout, val config: Configuration) : AbstractAppender(name, filter, layout, true, Property.EMPTY_ARRAY) {
    companion object {
        const val SERVER_SCOPED_LOGS = "\$server-scoped-logs\$"
    }

    protected val appenders: MutableMap<String, AbstractAppender> = ConcurrentHashMap()

    override fun stop() {
        appenders.values.forEach { it.stop() }
        appenders.clear()
    }

    override fun append(event: LogEvent) {
        // Events with no "domain" entry are treated as "local".
        val domain = event.contextData.getValue("domain") as String? ?: "local"

        if (domain == SERVER_SCOPED_LOGS) {
            val serverScopedLogger = LogManager.getLogger("serverScoped")
            event.message?.formattedMessage?.let { serverScopedLogger.log(event.level, it) }
        } else if (domain == "local" && ConfigurationUtil.isYoutrackHosted()) {
            val fallbackLogger = LogManager.getLogger("fallback")
            event.message?.formattedMessage?.let { fallbackLogger.log(event.level, "LOST MESSAGE: $it") }
            // The Exception is built only to carry the current call stack into the fallback log,
            // so the log shows which code logged without a domain.
            fallbackLogger.log(event.level, "No MDCContext found stacktrace:", Exception("Stack trace marker:"))
        } else {
            // computeIfAbsent on the concurrent map builds at most one appender per domain, even
            // under concurrent logging, and later events for that domain reuse it.
            appenders.computeIfAbsent(domain) { createAppender(it) }.append(event)
        }
    }

    abstract fun createAppender(domain: String): AbstractAppender
}
