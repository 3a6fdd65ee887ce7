/*
 * Builds and caches the URL of the application logo image. On start it listens for updates to the
 * application metadata and the notifications config. Any metadata update, or a base URL change,
 * clears the cache so the next read of logoUrl rebuilds it. Stop removes both listeners.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.charisma.main.ConfigurationParameter
import jetbrains.charisma.main.ConfigurationUtil
import jetbrains.charisma.main.addLocalListener
import jetbrains.charisma.main.doInRootServletUrl
import jetbrains.charisma.main.removeLocalListener
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.ring.license.LicenseFlag
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component
import jetbrains.youtrack.spring.controller.BaseApplication
import webr.framework.url.UrlUtil

@LocalScoped
@Component("logoProvider")
open class LogoProvider : AppLifecycleListener {
    /**
     * Volatile so a reset made by a listener is seen by threads reading logoUrl; null means not
     * yet computed.
     */
    @Volatile private var cachedUrl: String? = null

    private val amdListener = object : XdEntityListener<XdApplicationMetaData> {
        override fun updatedSync(old: XdApplicationMetaData, current: XdApplicationMetaData) {
            cachedUrl = null
        }
    }

    /**
     * Only base URL changes matter, since the default logo URL can be built from it.
     */
    private val baseUrlListener = object : XdEntityListener<XdNotificationsConfig> {
        override fun updatedSync(old: XdNotificationsConfig, current: XdNotificationsConfig) {
            if (old.hasChanges(XdNotificationsConfig::baseUrl)) {
                cachedUrl = null
            }
        }
    }

    override fun start() {
        addLocalListener(XdApplicationMetaData, amdListener)
        addLocalListener(XdNotificationsConfig, baseUrlListener)
    }

    override fun stop() {
        removeLocalListener(XdApplicationMetaData, amdListener)
        removeLocalListener(XdNotificationsConfig, baseUrlListener)
    }

    /**
     * Concurrent readers may both compute the URL; whichever stores it last stays cached.
     */
    val logoUrl: String
        get() = cachedUrl ?: doInRootServletUrl {
            // Default logo path comes from the request context path during request processing,
            // else the hosted base URL parameter, else the configured base URL; e.g. context path
            // /yt gives /yt/youtrack.svg.
            val url =
                    if (BaseApplication.isInsideRequestProcessing()) "${BaseApplication.getRequest().contextPath}/youtrack.svg"
                    else if (ConfigurationUtil.isYoutrackHosted()) {
                        ConfigurationParameter.getParameter(ConfigurationParameter.BASE_URL.key[0]) + "/youtrack.svg"
                    }
                    else {
                        "${xdNotificationsConfig.baseUrl}/youtrack.svg"
                    }
            // a custom logo is used only when the license allows changing it
            (xdApplicationMetaData.logo?.run {
                // A set flag yields null, so the elvis falls back to the default URL; whichever
                // value results is stored in the cache.
                if (!CharismaLicenseChecker.checkFlag(LicenseFlag.CHANGE_LOGO_FORBIDDEN)) UrlUtil.getPersistentFileUrl(entity, null, null, true) else null
            } ?: url).also { cachedUrl = it }
        }
}
