/*
 * Clears the logo provider's cached URL when application metadata changes, or when the
 * notifications config's base URL changes. Two synchronous entity listeners are added to the
 * transient changes multiplexer in onAfterInit, so nothing is cleared before that hook runs.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.service.LogoProvider
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.spring.runtime.ServiceLocatorListener

import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.util.hasChanges

import org.springframework.stereotype.Component

@Component
class LogoProviderListeners(private val changesMultiplexer: TransientChangesMultiplexer)
    : ServiceLocatorListener {

    private val amdListener = object : XdEntityListener<XdApplicationMetaData> {
        override fun updatedSync(old: XdApplicationMetaData, current: XdApplicationMetaData) {
            logoProvider.cachedUrl = null
        }
    }

    private val baseUrlListener = object : XdEntityListener<XdNotificationsConfig> {
        override fun updatedSync(old: XdNotificationsConfig, current: XdNotificationsConfig) {
            // Only a base URL change clears the cache; edits to other notification settings keep
            // the cached URL.
            if (old.hasChanges(XdNotificationsConfig::baseUrl)) {
                logoProvider.cachedUrl = null
            }
        }
    }

    /**
     * The bean is looked up on every access. Its name comes from the interface name with the first
     * letter lowercased, "LogoProvider" giving "logoProvider". The cast throws if that bean is not
     * a LogoProviderImpl.
     */
    private val logoProvider: LogoProviderImpl
        get() = ServiceLocator.getBean(
                LogoProvider::class.java.simpleName.replaceFirstChar(Char::lowercase)
        ) as LogoProviderImpl

    override fun onAfterInit() {
        changesMultiplexer.addListener(XdApplicationMetaData, amdListener)
        changesMultiplexer.addListener(XdNotificationsConfig, baseUrlListener)
    }
}
