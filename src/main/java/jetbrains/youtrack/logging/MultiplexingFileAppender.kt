/*
 * A Log4j2 appender plugin that keeps a separate rolling log file for each domain, each under that
 * domain's own log folder. The base class holds the per-domain children in appenders, keyed by
 * domain, and createAppender builds a child for a given domain. Log4j builds instances through
 * create, which fills in defaults and records each instance by name. The static stop(domain) can
 * then close that domain's file in every registered instance.
 */
package jetbrains.youtrack.logging

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import org.apache.logging.log4j.core.Filter
import org.apache.logging.log4j.core.appender.RollingFileAppender
import org.apache.logging.log4j.core.config.Configuration
import org.apache.logging.log4j.core.config.plugins.Plugin
import org.apache.logging.log4j.core.config.plugins.PluginAttribute
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration
import org.apache.logging.log4j.core.config.plugins.PluginElement
import org.apache.logging.log4j.core.config.plugins.PluginFactory
import org.apache.logging.log4j.core.layout.PatternLayout

/**
 * Additional domain-based routing for RollingFileAppender.
 */
@Plugin(name = "MultiplexingFileAppender", category = "Core", elementType = "appender")
class MultiplexingFileAppender(
    name: String,
    val file: String,
    val fileSize: String,
    val fileCountLimit: String?,
    filter: Filter?,
    layout: PatternLayout,
    config: Configuration
) : AbstractMultiplexingFileAppender(name, filter, layout, config) {

    /**
     * The child is named name@domain, for example "main@acme", and writes to file inside the
     * domain's log folder. Because it is created on demand, no file appears until the first event
     * is written.
     */
    override fun createAppender(domain: String): RollingFileAppender {
        val folder = Log4j2Factory.getLogFolder(domain)
        val filePath = File(folder, file).absolutePath
        return RollingFileAppenderBuilder()
            .setName("$name@$domain")
            .withFileName(filePath)
            .withFilePattern(Log4j2Factory.filePattern(filePath))
            .setLayout(layout)
            .setFilter(filter)
            .withCreateOnDemand(true)
            .withPolicy(Log4j2Factory.triggeringPolicy(fileSize))
            .withStrategy(Log4j2Factory.rolloverStrategy(fileCountLimit?.toInt(), config))
            .build()
    }

    companion object {
        /**
         * Keyed by plugin name. A later create with the same name replaces the earlier entry, so
         * stop no longer reaches the replaced instance.
         */
        private val appenderRegistry: MutableMap<String, MultiplexingFileAppender> = ConcurrentHashMap()
        private const val DEFAULT_LAYOUT =
            "%d{dd/MM/yy HH:mm:ss,SSS} %-5p [%X{requestId}@%-15.15t] [%-30.30c{1}] [%X{username}@%X{ip}] %m%n %ex"
        private const val DEFAULT_FILE_SIZE = "10 MB"

        /**
         * The safe call skips instances that hold no child for this domain.
         */
        fun stop(domain: String) {
            appenderRegistry.values.forEach { appender ->
                appender.appenders.remove(domain)?.stop()
            }
        }

        @JvmStatic
        @PluginFactory
        fun create(
            @PluginAttribute("name") name: String,
            @PluginAttribute("file") file: String,
            @PluginAttribute("fileSize") fileSize: String?,
            @PluginAttribute("fileCountLimit") fileCountLimit: String?,
            @PluginAttribute("layout") layout: String?,
            @PluginElement("filter") filter: Filter?,
            @PluginConfiguration configuration: Configuration
        ): MultiplexingFileAppender {
            val layoutOrDefault = Log4j2Factory.layout(layout ?: DEFAULT_LAYOUT)
            val fileSizeOrDefault = fileSize ?: DEFAULT_FILE_SIZE
            val appender = MultiplexingFileAppender(
                name,
                file,
                fileSizeOrDefault,
                fileCountLimit,
                filter,
                layoutOrDefault,
                configuration
            )
            appenderRegistry[name] = appender
            return appender
        }
    }

    /**
     * Fixes Builder's self type so each fluent call above returns this concrete builder.
     */
    class RollingFileAppenderBuilder : RollingFileAppender.Builder<RollingFileAppenderBuilder>()
}
