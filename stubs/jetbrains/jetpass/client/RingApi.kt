// Stand-in for the sign-in service's client API (jetbrains.jetpass.client): the types callers reach through ringApi.
package jetbrains.jetpass.client

import jetbrains.jetpass.api.Service
import jetbrains.jetpass.api.settings.InternalSettings
import jetbrains.jetpass.client.accounts.Partial
import jetbrains.jetpass.dao.api.Listener
import jetbrains.jetpass.rest.dto.HubFeatureJSON
import jetbrains.jetpass.rest.dto.InternalSettingsJSON

interface RingApi {
    val ringClient: RingClient
    val serviceDAO: ServiceDAO
}

interface RingClient {
    val settingsClient: SettingsClient
    val userClient: UserClient
    val featureClient: FeatureClient
}

class SettingPage(val settings: List<InternalSettings>)

interface SettingsClient {
    fun getSettingPage(filter: Filter, partial: Partial): SettingPage
    fun updateSetting(id: String?, setting: InternalSettingsJSON)
}

class UserPage(val total: Int?)

interface UserClient {
    fun getUserPage(filter: Filter, partial: Partial): UserPage
}

class HubFeaturePage(val hubfeatures: List<HubFeatureJSON>)

interface FeatureClient {
    fun getHubFeaturePage(): HubFeaturePage
    fun updateHubFeature(id: String?, feature: HubFeatureJSON)
}

interface ServiceDAO {
    val allItems: Iterable<Service>
    fun addListener(listener: Listener<Service>)
    fun removeListener(listener: Listener<Service>)
}
