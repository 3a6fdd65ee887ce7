/*
 * Collects configuration values for the web frontend into one read-only singleton entity. Each
 * property is a readOnlyDelegate whose lambda reads the value from an application service, a
 * configuration parameter or the stored application metadata. Nested sections such as
 * localization, hosting, mobile, banners and system settings come from their own config classes.
 * Only defaultPage and contextPath depend on the current request, so reading them needs gapRequest
 * to be set, or the non-null assertion throws.
 */
package jetbrains.youtrack.config

import java.util.Locale

import jetbrains.charisma.main.applicationReleaseDateManager
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistent.globalSettings.ShortcutScheme
import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.application.applicationStartupStateHolder
import jetbrains.youtrack.api.service.LogoProvider
import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.app.jetBrainsMarketplaceBaseUrl
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.spring.runtime.ServiceLocator

open class FrontendConfig : SingletonEntity() {

    @Suppress("unused")
    val version: String by readOnlyDelegate {
        centralManager.applicationVersion
    }

    @Suppress("unused")
    val build: String by readOnlyDelegate {
        centralManager.applicationBuild
    }

    @Suppress("unused")
    val releaseDate: Long by readOnlyDelegate {
        applicationReleaseDateManager.releaseDate
    }

    @Suppress("unused")
    val uuid: String by readOnlyDelegate {
        xdApplicationMetaData.uuid
    }

    @Suppress("unused")
    val logoUrl: String by readOnlyDelegate {
        // the bean is looked up by its name: simple class name with a lower-case first letter
        (ServiceLocator.getBean(
            LogoProvider::class.java.simpleName.let { beanName ->
                beanName.take(1).lowercase(Locale.ROOT) + beanName.drop(1)
            }
        ) as LogoProvider).getLogoUrl()
    }

    @Suppress("unused")
    val readOnly: Boolean by readOnlyDelegate {
        isReadonly
    }

    @Suppress("unused")
    val redirectToWelcomeForm: Boolean by readOnlyDelegate {
        applicationStartupStateHolder.redirectToWelcomeForm
    }

    @Suppress("unused")
    val defaultPage: String by readOnlyDelegate {
        // With no configured override, a redirect to the welcome form selects "agiles" as the
        // start page; otherwise it is "dashboard".
        val defaultPage = if (applicationStartupStateHolder.redirectToWelcomeForm) "agiles" else "dashboard"

        // The configuration parameter replaces the computed page when it is set, so the redirect
        // choice is only a fallback.
        val relativeDefaultPage = ConfigurationParameter.getParameter("jetbrains.youtrack.default.page", defaultPage)
        // requestPathExtractor is optional; when it is null or yields no path, the servlet context
        // path is used below instead.
        val basePath = requestPathExtractor?.getRequestPath(gapRequest!!)

        // A leading slash is stripped so the join never doubles it: base "/yt" and page "/issues"
        // give "/yt/issues", and an empty context path with "dashboard" gives "/dashboard".
        basePath?.let { "$it/${relativeDefaultPage.removePrefix("/")}" } ?: "${gapRequest!!.contextPath}/${relativeDefaultPage.removePrefix("/")}"
    }

    @Suppress("unused")
    val contextPath: String by readOnlyDelegate {
        // Resolves the base path the same way as defaultPage, so both values share the same
        // prefix.
        requestPathExtractor?.getRequestPath(gapRequest!!) ?: gapRequest!!.contextPath
    }

    @Suppress("unused")
    val statisticsEnabled: Boolean by readOnlyDelegate {
        statisticsService.isAllowedToCollectStat
    }

    /**
     * Nested sections are built inside the lambda, and their fields are defined in their own
     * classes.
     */
    @Suppress("unused")
    val l10n: L10NFrontendConfig by readOnlyDelegate {
        L10NFrontendConfig()
    }

    @Suppress("unused")
    val hosted: HostedFrontendConfig by readOnlyDelegate {
        HostedFrontendConfig()
    }

    @Suppress("unused")
    val mobile: YouTrackMobileConfig by readOnlyDelegate {
        YouTrackMobileConfig()
    }

    @Suppress("unused")
    val ring: RingFrontendConfig by readOnlyDelegate {
        RingFrontendConfig()
    }

    @Suppress("unused")
    val konnector: KonnectorConfig by readOnlyDelegate {
        KonnectorConfig()
    }

    @Suppress("unused")
    val system: SystemFrontendConfig by readOnlyDelegate {
        SystemFrontendConfig()
    }

    @Suppress("unused")
    val shortcuts: ShortcutScheme by readOnlyDelegate {
        // wraps the stored entity into its REST representation
        XodusDatabase.wrap(ShortcutScheme::class.java, xdApplicationMetaData.shortcutScheme.entity)
    }

    @Suppress("unused")
    val licenseError: String? by readOnlyDelegate {
        // Null when the stored metadata holds no license error.
        xdApplicationMetaData.licenseError
    }

    @Suppress("unused")
    @Deprecated("Moved to property banners.globalBanner")
    val globalBanner: String? by readOnlyDelegate {
        xdApplicationMetaData.globalBanner
    }

    @Suppress("unused")
    @Deprecated("Moved to property banners.globalBannerEnabled")
    val globalBannerEnabled: Boolean by readOnlyDelegate {
        xdApplicationMetaData.globalBannerEnabled
    }

    @Suppress("unused")
    val featuresUrl: String by readOnlyDelegate {
        // Falls back to an empty string when the parameter is not configured.
        ConfigurationParameter.getParameter("jetbrains.youtrack.featuresUrl", "")
    }

    @Suppress("unused")
    val banners: BannersConfig by readOnlyDelegate {
        BannersConfig()
    }

    @Suppress("unused")
    val marketplaceBaseUrl: String by readOnlyDelegate {
        jetBrainsMarketplaceBaseUrl
    }

    /**
     * Returns true unconditionally, so reading this entity passes any access check that relies on
     * isAccessible.
     */
    override fun isAccessible(): Boolean = true
}
