/*
 * Lists log files from the log folder and controls which logger categories run at DEBUG or TRACE.
 * Plain names mean DEBUG and names ending in ":trace" mean TRACE, and reads return both kinds
 * together. Setting categories first diffs them against the Hub's internal settings. It then
 * replaces the stored lists, restores recorded levels and raises the new categories in the live
 * Log4j2 configuration.
 */
package jetbrains.youtrack.logging

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import jetbrains.jetpass.api.settings.InternalSettings
import jetbrains.jetpass.client.Filter
import jetbrains.jetpass.client.accounts.Partial
import jetbrains.jetpass.rest.dto.InternalSettingsJSON
import jetbrains.youtrack.api.misc.LogFile
import jetbrains.youtrack.api.misc.LogFileService
import jetbrains.youtrack.config.ringConfig
import jetbrains.charisma.persistent.security.ringApi
import jetbrains.youtrack.core.annotations.LocalScoped

import org.apache.logging.log4j.Level
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.core.LoggerContext
import org.apache.logging.log4j.core.config.Configuration
import org.apache.logging.log4j.core.config.LoggerConfig
import org.springframework.stereotype.Service

@LocalScoped
@Service("logFileService")
class Log4j2FileService : LogFileService {
    /**
     * Holds the level each overridden category had before its first override, so that later calls
     * can restore it.
     */
    private val sourceCategories = ConcurrentHashMap<String, Level>()
    // Categories visible to ui:
    @Volatile private var myDebugCategories = emptyList<String>()
    // Categories given with the :trace suffix, stored without it
    @Volatile private var myTraceCategories = emptyList<String>()

    override fun getLogFiles(file: LogFile, filter: String?): Iterable<File> = file.run {
        val logFolder = File(Log4j2Factory.getLogFolder())
        // listFiles returns null when the folder is missing or unreadable, and the trailing
        // ?.toList() turns that into an empty list.
        when (file) {
            LogFile.ALL -> logFolder.listFiles()
            LogFile.IMPORT -> {
                var prefixes = listOf("import", "import_ext", "script-journal")
                if (filter != null) {
                    // With filter "abc", the prefixes become import_abc, import_ext_abc and
                    // script-journal_abc.
                    prefixes = prefixes.map { prefix -> "${prefix}_$filter" }
                }
                logFolder.listFiles { _, name -> prefixes.any { prefix -> name.startsWith(prefix) } }
            }
        }?.toList() ?: emptyList()
    }

    override fun getDebugCategories(): Iterable<String> =
            myDebugCategories + myTraceCategories.map { "$it:trace" }

    /**
     * The Hub update must run before the stored lists are replaced, because it diffs against
     * getDebugCategories(), which at that point still returns the previous set.
     */
    override fun setDebugCategories(value: Iterable<String>) {
        /** 1. Update Ring */
        updateHubLogCategories(value)
        /** 2. Update stored categories */
        myDebugCategories = value.filter { !it.endsWith(":trace") }.toList()
        myTraceCategories = value.filter { it.endsWith(":trace") }.map { it.replace(":trace", "") }.toList()
        /** 3. Apply to YT log4j2 context */
        val ctx = LogManager.getContext(false) as LoggerContext
        // Restoring first returns categories dropped from the new set to their recorded level.
        // Without this step they would stay at DEBUG or TRACE.
        val config = ctx.configuration
        // restore all changed
        sourceCategories.forEach { (category, level) ->
            config.getLoggerConfig(category).level = level
        }
        // set new levels
        setLevel(config, myDebugCategories, Level.DEBUG)
        setLevel(config, myTraceCategories, Level.TRACE)
        ctx.updateLoggers()
    }

    private fun updateHubLogCategories(categories: Iterable<String>) {
        // Runs only with an embedded, enabled Hub that is not broken; otherwise only the local
        // Log4j2 levels change.
        if (ringConfig.hasEmbeddedHub && ringConfig.isEnabled && !ringConfig.isBroken) {
            val settingsClient = ringApi.ringClient.settingsClient

            var internalSettings = settingsClient.getSettingPage(
                    Filter().query("type: internal"),
                    Partial.settings(Partial.InternalSettings.ID, Partial.InternalSettings.DEBUG_CATEGORIES)
            ).settings.first() as InternalSettings

            // For example, previous ["a", "b:trace"] and new ["a", "c"] give added ["c"] and
            // removed ["b:trace"]. A Hub list ["a", "b:trace", "x"] then becomes ["a", "x", "c"],
            // so Hub entries unknown here survive.
            val addedCategories = categories.toMutableList() - getDebugCategories()
            val removedCategories = getDebugCategories().toMutableList() - categories

            val openCategories = (internalSettings.debugCategories?.toMutableList() ?: mutableListOf()) +
                    addedCategories - removedCategories

            ringApi.ringClient.settingsClient.updateSetting(
                    internalSettings.id,
                    InternalSettingsJSON().apply { this.debugCategories = openCategories }
            )
        }
    }

    private fun setLevel(config: Configuration, categories: List<String>, level: Level) {

        categories.forEach { category ->
            val currentConfig = config.getLoggerConfig(category)
            var loggerConfig = currentConfig
            // config.loggers holds only explicitly configured loggers, while getLoggerConfig
            // returns the nearest configured ancestor or root. Changing that ancestor would affect
            // its whole subtree, so a dedicated config is added instead, for example "com.a.b"
            // under a configured "com.a".
            if (!config.loggers.containsKey(category)) {
                val configLevel = currentConfig.level
                // register a dedicated logger config inheriting from the currently effective one
                val ctx = LogManager.getContext(false) as LoggerContext
                val includeLocation = currentConfig.isIncludeLocation.toString()
                val refs = currentConfig.appenderRefs.toTypedArray()
                val propertys = currentConfig.propertyList?.toTypedArray()
                loggerConfig = LoggerConfig.createLogger(true, configLevel, category,
                        includeLocation, refs,
                        propertys,
                        ctx.configuration, currentConfig.filter)
                loggerConfig.parent = currentConfig
                config.addLogger(category, loggerConfig)
            }
            // putIfAbsent keeps the level seen before the first override, so repeated calls never
            // record DEBUG or TRACE as the original. For a newly added config, the recorded level
            // is the ancestor's level.
            sourceCategories.putIfAbsent(category, currentConfig.level)
            loggerConfig.level = level
        }
    }
}
