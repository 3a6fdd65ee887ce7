/*
 * Holds marketplace plugin metadata. Every field is nullable with a null default, so an instance
 * can be built from any subset of fields.
 */
package jetbrains.youtrack.app

data class MarketplacePlugin(
    val id: Int? = null,
    val name: String? = null,
    val link: String? = null,
    val xmlId: String? = null,
    val description: String? = null,
    val downloads: Int? = null,
    val vendor: MarketplaceVendor? = null,
    val urls: MarketplaceUrls? = null,
    val tags: List<MarketplaceTag>? = null,
    val pricingModel: String? = null,
    val icon: String? = null
)
