/*
 * Holds one plugin update's identifiers, version and creation time, all optional and null by
 * default.
 */
package jetbrains.youtrack.app

data class MarketplacePluginUpdate(
    val id: Int? = null,
    val pluginId: Int? = null,
    val pluginXmlId: String? = null,
    val version: String? = null,
    val createdAt: Long? = null
)
