package jetbrains.youtrack.app

/**
 * Holds the details of a Marketplace vendor object.
 *
 * @property type - Vendor type.
 * @property id - Vendor id.
 * @property name - Vendor name.
 * @property url - Vendor URL.
 * @property link - Vendor link.
 * @property publicName - Vendor public name.
 * @property email - Vendor email address.
 */
data class MarketplaceVendor(
    val type: String? = null,
    val id: Int? = null,
    val name: String? = null,
    val url: String? = null,
    val link: String? = null,
    val publicName: String? = null,
    val email: String? = null
)
