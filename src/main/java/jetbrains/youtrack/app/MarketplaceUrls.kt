package jetbrains.youtrack.app

/**
 * Holds the details of a Marketplace URL object.
 *
 * @property url - Main URL.
 * @property forumUrl - Forum URL.
 * @property licenseUrl - License URL.
 * @property privacyPolicyUrl - Privacy policy URL.
 * @property bugtrackerUrl - Bug tracker URL.
 * @property docUrl - Documentation URL.
 * @property sourceCodeUrl - Source code URL.
 */
data class MarketplaceUrls(
    val url: String? = null,
    val forumUrl: String? = null,
    val licenseUrl: String? = null,
    val privacyPolicyUrl: String? = null,
    val bugtrackerUrl: String? = null,
    val docUrl: String? = null,
    val sourceCodeUrl: String? = null,
)
