/*
 * Builds the URL of the application logo and caches the result when it is computed during request
 * handling. The base path comes from the current request's context path, otherwise from the
 * configured base URL on hosted installations, otherwise from the notifications base URL. The
 * custom logo endpoint is used only when a logo is set and the license permits changing it.
 */
package jetbrains.youtrack.persistent

import java.net.URL

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.youtrack.api.service.LogoProvider
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.spring.controller.BaseApplication

import org.springframework.stereotype.Component

@LocalScoped
@Component("logoProvider")
open class LogoProviderImpl : LogoProvider {

    @Volatile
    internal var cachedUrl: String? = null

    override fun getLogoUrl(): String {
        return cachedUrl ?: run {
            val url = computeLogoUrl()
            // Only values computed inside a request are cached, because outside a request the base
            // path comes from configuration rather than from the request.
            if (BaseApplication.isInsideRequestProcessing()) {
                cachedUrl = url
            }
            url
        }
    }

    private fun computeLogoUrl(): String {
        val urlBase = when {
            BaseApplication.isInsideRequestProcessing() -> {
                BaseApplication.getNotNullRequest().contextPath
            }
            ConfigurationUtil.isYoutrackHosted -> {
                URL(ConfigurationParameter.getParameter(ConfigurationParameter.BASE_URL.key[0])).path
            }
            else -> {
                // With no configured base URL the base is empty, which gives root-relative paths.
                xdNotificationsConfig.baseUrl?.let { URL(it).path } ?: ""
            }
        }

        val customLogo = xdApplicationMetaData.logo

        // Example: with base "/yt" and no custom logo, the result is "/yt/youtrack.svg?" followed
        // by the application uuid.
        return if (customLogo == null || CharismaLicenseChecker.changeLogoForbidden) {
            "$urlBase/youtrack.svg?${xdApplicationMetaData.uuid}"
        } else {
            "$urlBase/api/logo?${customLogo.xdId}"
        }
    }
}
