/*
 * Declares an internal global flag, off by default, that turns on ingestion of frontend production
 * metrics; its key uses the maintenance prefix rather than feature.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag

class ProdMetricsFrontendFeatureFlag : GlobalAbstractFeatureFlag("jetbrains.youtrack.maintenance.prodMetricsFrontend", false) {
    override val displayedName: String
        get() = "Ingest production metrics for frontend"

    override val description: String
        get() = "Send metrics to NewRelic"

    override val canBeSwitchedOff = true

    override val isInternal = true
}
