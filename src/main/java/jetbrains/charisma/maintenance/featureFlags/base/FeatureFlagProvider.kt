/*
 * Caches the current value of each injected feature flag, keyed by property name. setup fills the
 * cache at startup. A system property can force flags on. Otherwise a configuration parameter
 * gives either a global boolean or a comma-separated list of group names, and the persisted flag
 * state is used when the parameter is blank. getValue asks the optional fallback first and the
 * cache second. setValue overwrites cached entries, so a later fillCache replaces any value set by
 * hand.
 */
package jetbrains.charisma.maintenance.featureFlags.base

import java.util.concurrent.ConcurrentHashMap

import javax.annotation.PostConstruct

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.maintenance.featureFlags.XdFeatureFlagState
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.withBeanContainerTransactional
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.spring.controller.WebLocalScope

import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("featureFlagProvider")
@LocalScoped
class FeatureFlagProvider(
    @Autowired val flags: Collection<FeatureFlag>,
    @Autowired val persistentEntityStore: PersistentEntityStore,
    @Autowired(required = false) val fallback: FeatureFlagFallback?
) {
    private val flagsMap = ConcurrentHashMap<String, FeatureFlagValue>()
    /**
     * String?.toBoolean is true only for "true" in any case, so a null or any other text leaves
     * this false.
     */
    private val enableAllByDefault = System.getProperty("jetbrains.youtrack.feature.enableAll").toBoolean()

    // Reloads all flag values inside a bean container transaction
    private val onRefreshCallback = Runnable {
        withBeanContainerTransactional(WebLocalScope.container) {
            fillCache()
        }
    }

    @PostConstruct
    fun setup() {
        fillCache()
    }

    /**
     * Throws IllegalStateException when the fallback is absent or returns null and no cached entry
     * exists for the flag's property name.
     */
    internal fun getValue(flag: FeatureFlag): FeatureFlagValue =
        fallback?.let { it.getValue(flag) }
                ?: flagsMap[flag.propertyName]
                ?: error("Flag value not found for ${flag.propertyName} ")

    internal fun setValue(flag: FeatureFlag, value: FeatureFlagValue) {
        setValue(flag.propertyName, value)
    }

    fun setValue(propertyName: String, value: FeatureFlagValue) {
        flagsMap[propertyName] = value
    }

    internal fun fillCache() {
        flags.forEach(::cacheInitialValue)
    }

    private fun cacheInitialValue(flag: FeatureFlag) {
        // Property names containing "crowdin" are exempt from the force-enable switch and still
        // read their configured value.
        if (enableAllByDefault && !flag.propertyName.contains("crowdin"))
            setValue(flag, GlobalFlagValue.ENABLED)
        else {
            val propertyValue = ConfigurationParameter.getParameter(flag.propertyName)
            when {
                // A missing or blank parameter reads the stored flag state, passing whether the
                // flag's default is the enabled global value.
                propertyValue.isNullOrBlank() ->
                    transactional {
                        setValue(
                            flag,
                            XdFeatureFlagState.getValue(flag.propertyName, flag.defaultValue == GlobalFlagValue.ENABLED)
                        )
                    }
                else -> {
                    // if value is plain boolean flag is set globally
                    val globalValue = propertyValue!!.toBoolean()
                    // toBoolean accepts only "true" in any case, so "TRUE" gives ENABLED, "False"
                    // gives DISABLED, and "yes" or "devs,qa" fall through to the group branch.
                    if (globalValue || propertyValue.equals("false", ignoreCase = true)) {
                        setValue(flag, GlobalFlagValue[globalValue])
                    } else {
                        val groupNames = propertyValue.split(",").filter { it.trim().isNotBlank() }
                        transactional {
                            // Names with no matching group are dropped; if none match, the flag
                            // builds its value from an empty list.
                            val groups = groupNames.mapNotNull { groupName ->
                                XdUserGroup.filter { it.name eq groupName }.firstOrNull()
                            }
                            setValue(flag, flag.getFlagValueForGroups(groups))
                        }
                    }
                }
            }
        }
    }

}
