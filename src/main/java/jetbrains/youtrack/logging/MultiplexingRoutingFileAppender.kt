/*
 * A Log4j2 appender plugin that writes each domain's events to its own rolling file in that
 * domain's log folder. The rollover file pattern, retention, size limit and count limit are all
 * configurable. The base class keeps the per-domain children in appenders, keyed by domain, and
 * they are built by createAppender. Log4j builds instances through create, which registers each
 * one by name so stop(domain) can remove and stop that domain's child in all of them. Only the
 * layout gets a default here.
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
@Plugin(name = "MultiplexingRoutingFileAppender", category = "Core", elementType = "appender")
class MultiplexingRoutingFileAppender(
    name: String,
    val file: String,
    val filePattern: String?,
    val fileRetention: String?,
    val fileSizeLimit: String?,
    val fileCountLimit: String?,
    filter: Filter?,
    layout: PatternLayout,
    config: Configuration
) : AbstractMultiplexingFileAppender(name, filter, layout, config) {

    override fun createAppender(domain: String): RollingFileAppender {
        val folder = Log4j2Factory.getLogFolder(domain)
        val filePath = File(folder, file).absolutePath
        // A configured pattern is resolved inside the domain folder, so "app-%i.log" becomes
        // <folder>/app-%i.log. Without one, the pattern is derived from the active file's path.
        val filePatternPath = filePattern?.let { File(folder, it).absolutePath } ?: Log4j2Factory.filePattern(filePath)
        return RollingFileAppenderBuilder()
            .setName("$name@$domain")
            .withFileName(filePath)
            .withFilePattern(filePatternPath)
            .setLayout(layout)
            .setFilter(filter)
            .withCreateOnDemand(true)
            .withPolicy(Log4j2Factory.triggeringPolicy(fileSizeLimit))
            .withStrategy(Log4j2Factory.rolloverStrategy(folder, file, fileRetention, fileCountLimit, config))
            .build()
    }

    companion object {
        /**
         * This registry is separate from the one in MultiplexingFileAppender. Stopping a domain in
         * both kinds of appender therefore needs both stop methods.
         */
        private val appenderRegistry: MutableMap<String, MultiplexingRoutingFileAppender> = ConcurrentHashMap()
        private const val DEFAULT_LAYOUT =
            "%d{dd/MM/yy HH:mm:ss,SSS} %-5p [%X{requestId}@%-15.15t] [%-30.30c{1}] [%X{username}@%X{ip}] %m%n %ex"

        /**
         * Removes the domain's child from each registered instance and stops it, skipping
         * instances that have none.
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
            @PluginAttribute("filePattern") filePattern: String?,
            @PluginAttribute("fileRetention") fileRetention: String?,
            @PluginAttribute("fileSizeLimit") fileSizeLimit: String?,
            @PluginAttribute("fileCountLimit") fileCountLimit: String?,
            @PluginAttribute("layout") layout: String?,
            @PluginElement("filter") filter: Filter?,
            @PluginConfiguration configuration: Configuration
        ): MultiplexingRoutingFileAppender {
            // The pattern string is turned into a PatternLayout once and shared by every domain's
            // child.
            val layoutOrDefault = Log4j2Factory.layout(layout ?: DEFAULT_LAYOUT)
            val appender = MultiplexingRoutingFileAppender(
                name,
                file,
                filePattern,
                fileRetention,
                fileSizeLimit,
                fileCountLimit,
                filter,
                layoutOrDefault,
                configuration
            )
            // Registering by name lets stop reach this instance. A repeated name replaces the
            // earlier entry.
            appenderRegistry[name] = appender
            return appender
        }
    }

    /**
     * Gives RollingFileAppender.Builder a concrete self type so the fluent chain in createAppender
     * type-checks.
     */
    private class RollingFileAppenderBuilder : RollingFileAppender.Builder<RollingFileAppenderBuilder>()
}
