/*
 * Builds a Log4j2 rolling file appender from configuration attributes and wraps it, so every
 * Appender call is forwarded to the built instance. The factory resolves the file name against a
 * log folder that depends on hosted mode. It then takes the rollover pattern, layout, trigger
 * policy and rollover strategy from Log4j2Factory helpers.
 */
package jetbrains.youtrack.logging

import java.io.File

import jetbrains.charisma.main.config.ConfigurationUtil

import kotlin.jvm.JvmStatic

import org.apache.logging.log4j.core.Appender
import org.apache.logging.log4j.core.appender.AbstractAppender
import org.apache.logging.log4j.core.appender.RollingFileAppender
import org.apache.logging.log4j.core.config.Configuration
import org.apache.logging.log4j.core.config.plugins.Plugin
import org.apache.logging.log4j.core.config.plugins.PluginAttribute
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration
import org.apache.logging.log4j.core.config.plugins.PluginElement
import org.apache.logging.log4j.core.config.plugins.PluginFactory
import org.apache.logging.log4j.core.Filter

@Plugin(name = "HostedAwareRollingFileAppender", category = "Core", elementType = "appender")
class HostedAwareRollingFileAppender(delegate: AbstractAppender) : Appender by delegate {
    companion object {
        @PluginFactory
        @JvmStatic
        fun create(@PluginAttribute("name") name: String,
                   @PluginAttribute(value = "file") file: String,
                   @PluginElement("filter") filter: Filter?,
                   @PluginConfiguration config: Configuration): HostedAwareRollingFileAppender {
            // A file name is placed in the folder from logFolder(). For example, "x.log" with
            // default settings and user.home /home/u gives /home/u/.youtrack/logs/x.log.
            val folder = logFolder()
            val filePath = File(folder, file).absolutePath
            return RollingFileAppenderBuilder()
                    .setName(name)
                    .withFileName(filePath)
                    .withFilePattern(Log4j2Factory.filePattern(filePath))
                    .setFilter(filter)
                    .setLayout(Log4j2Factory.layout("%d{DATE} %-5p [%-30.30c{1}] [%-15.15t] [%X{username}@%X{ip}] %m%n %ex"))
                    .withCreateOnDemand(false)
                    .withLocking(false)
                    .withPolicy(Log4j2Factory.triggeringPolicy("10 MB"))
                    .withStrategy(Log4j2Factory.rolloverStrategy(null, config))
                    .build()
                    .let(::HostedAwareRollingFileAppender)
        }

        private fun logFolder(): String {
            return if (ConfigurationUtil.isYoutrackHosted()) {
                System.getProperty("jetbrains.youtrack.hostedGlobalLogDir")
            } else {
                // Outside hosted mode, the jetbrains.youtrack.logDir property wins, and without it
                // the folder is .youtrack/logs under the user's home.
                System.getProperty("jetbrains.youtrack.logDir", "${System.getProperty("user.home")}/.youtrack/logs")
            }
        }
    }

    /**
     * A concrete subclass that binds the builder's self type parameter, so the chained setters
     * above return this type.
     */
    class RollingFileAppenderBuilder : RollingFileAppender.Builder<RollingFileAppenderBuilder>()
}
