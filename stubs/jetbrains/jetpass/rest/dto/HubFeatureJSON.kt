// Stand-in for the sign-in service's feature transfer object (jetbrains.jetpass.rest.dto.HubFeatureJSON).
package jetbrains.jetpass.rest.dto

class HubFeatureJSON() {
    var id: String? = null
    var key: String? = null
    var enabled: Boolean? = null

    constructor(other: HubFeatureJSON) : this() {
        id = other.id
        key = other.key
        enabled = other.enabled
    }
}
