/*
 * Mirrors a feature flag's enabled state to Hub whenever the flag changes. Nothing happens unless
 * Hub is embedded.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.persistent.security.ringApi
import jetbrains.jetpass.rest.dto.HubFeatureJSON
import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.config.ringConfig

interface HubSynchronizedFeatureFlag : jetbrains.youtrack.api.features.FeatureFlag {
    val hubKey: String

    override fun onChange(newValue: FeatureFlagValue, oldValue: FeatureFlagValue) = syncToHub(newValue.isEnabled)

    fun syncToHub(enabled: Boolean) {
        if (ringConfig.hasEmbeddedHub) {
            // Fetches the whole feature page and picks the entry whose key equals hubKey; if no
            // entry matches, the change is not sent.
            val hubFeaturePage = ringApi.ringClient.featureClient.getHubFeaturePage()
            val hubFeatureJSON = hubFeaturePage.hubfeatures.find { it.key == hubKey }
            if (hubFeatureJSON != null) {
                HubFeatureJSON(hubFeatureJSON).apply {
                    this.enabled = enabled
                }.also {
                    // Sends a copy of the fetched entry with enabled overwritten, addressed by
                    // that entry's id.
                    ringApi.ringClient.featureClient.updateHubFeature(hubFeatureJSON.id, it)
                }
            }
        }
    }
}
