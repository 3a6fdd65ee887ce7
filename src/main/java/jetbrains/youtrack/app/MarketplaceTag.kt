package jetbrains.youtrack.app

/**
 * Holds details of a Marketplace tag object.
 *
 * @property id - Tag id.
 * @property name - Tag name.
 * @property searchable - Whether the tag is searchable.
 * @property link - Tag link.
 */
data class MarketplaceTag(
    val id: Int? = null,
    val name: String? = null,
    val searchable: Boolean? = null,
    val link: String? = null
)
