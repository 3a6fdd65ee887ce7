/*
 * Declares an internal global flag, off by default, that turns on ingestion of backend production
 * metrics; its key uses the maintenance prefix rather than feature.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

class ProdMetricsBackendFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.maintenance.prodMetricsBackend", false) {
    override val displayedName: String
        get() = "Ingest production metrics for backend"

    override val description: String
        get() = "Send metrics to NewRelic"

    override val canBeSwitchedOff = true

    override val isInternal = true
}
