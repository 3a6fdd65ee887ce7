package jetbrains.youtrack.logging

import java.io.File

import org.apache.logging.log4j.ThreadContext
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy
import org.apache.logging.log4j.core.appender.rolling.action.DeleteAction
import org.apache.logging.log4j.core.appender.rolling.action.Duration
import org.apache.logging.log4j.core.appender.rolling.action.IfAccumulatedFileCount
import org.apache.logging.log4j.core.appender.rolling.action.IfFileName
import org.apache.logging.log4j.core.appender.rolling.action.IfLastModified
import org.apache.logging.log4j.core.appender.rolling.action.PathCondition
import org.apache.logging.log4j.core.config.Configuration
import org.apache.logging.log4j.core.layout.PatternLayout

/**
 * The parts the log appenders are built from: where the logs of a domain are written, how their
 * files are rolled over and how old ones are removed.
 */
object Log4j2Factory {
    /**
     * The log folder of this server, ~/.youtrack/logs unless -Djetbrains.youtrack.logDir names another.
     */
    fun getLogFolder(): String =
            System.getProperty("jetbrains.youtrack.logDir", "${System.getProperty("user.home")}/.youtrack/logs")

    /**
     * The "local" domain writes to the log folder itself, any other domain to a sub-folder of its name.
     */
    fun getLogFolder(domain: String): String =
            if (domain == "local") getLogFolder() else File(getLogFolder(), domain).absolutePath

    /**
     * Rolled-over files take an index after the file name: a.log.1, a.log.2, ...
     */
    fun filePattern(path: String): String = "$path.%i"

    fun layout(pattern: String): PatternLayout = PatternLayout.newBuilder().withPattern(pattern).build()

    /**
     * Rolls the file over when it reaches the size, e.g. "10 MB"; null means log4j's default size.
     */
    fun triggeringPolicy(size: String?): TriggeringPolicy = SizeBasedTriggeringPolicy.createPolicy(size)

    /**
     * Keeps at most [count] rolled-over files, log4j's default when null.
     */
    fun rolloverStrategy(count: Int?, config: Configuration): DefaultRolloverStrategy =
            DefaultRolloverStrategy.newBuilder().withMax(count?.toString()).withConfig(config).build()

    /**
     * On each rollover, removes the files of [file] in [folder] that are older than [retention]
     * (e.g. "P30D") or beyond the newest [count]; with neither given, only the index limit applies.
     */
    fun rolloverStrategy(folder: String, file: String, retention: String?, count: String?, config: Configuration): DefaultRolloverStrategy {
        val conditions = listOfNotNull<PathCondition>(
                retention?.let { IfLastModified.createAgeCondition(Duration.parse(it)) },
                count?.let { IfAccumulatedFileCount.createFileCountCondition(it.toInt()) })
        val builder = DefaultRolloverStrategy.newBuilder().withMax(count).withConfig(config)
        if (conditions.isNotEmpty()) {
            val delete = DeleteAction.createDeleteAction(folder, false, 1, false, null,
                    arrayOf(IfFileName.createNameCondition("$file*", null, *conditions.toTypedArray())), null, config)
            builder.withCustomActions(arrayOf(delete))
        }
        return builder.build()
    }
}

/**
 * Runs [action] with its log events routed to the server-wide logs rather than to a domain's.
 */
fun <T> serverScopedLogs(action: () -> T): T {
    val previous = ThreadContext.get("domain")
    ThreadContext.put("domain", AbstractMultiplexingFileAppender.SERVER_SCOPED_LOGS)
    try {
        return action()
    } finally {
        if (previous == null) ThreadContext.remove("domain") else ThreadContext.put("domain", previous)
    }
}
