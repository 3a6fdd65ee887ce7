/*
 * Declares how plugin and plugin-update metadata is read from a marketplace, how update archives
 * are downloaded, and how updates are searched. The base URL comes from a configuration parameter
 * and falls back to the public marketplace address when that parameter is unset.
 */
package jetbrains.youtrack.app

import jetbrains.charisma.main.config.ConfigurationParameter
import java.io.InputStream

val jetBrainsMarketplaceBaseUrl: String
    get() = ConfigurationParameter.getParameter("jetbrains.youtrack.apps.marketplace.url", "https://plugins.jetbrains.com")

interface MarketplaceApi {
  fun fetchPlugin(pluginId: Int): MarketplacePlugin

  fun fetchPluginUpdate(updateId: Int): MarketplacePluginUpdate

  fun downloadArchive(updateId: Int, instanceUuid: String): InputStream

  fun resolveHost(linkPath: String?): String?

  fun searchPluginUpdate(appName: String, version: String): MarketplacePluginUpdate?

  fun searchPluginUpdates(
    apps: List<String>,
    youTrackVersion: String?,
    offset: Int? = 0,
    limit: Int? = 20
  ): List<MarketplacePluginUpdate>
}
