package jetbrains.charisma.persistent.globalSettings

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.api.statistics.statisticsService
import kotlin.reflect.KProperty

/**
 * Whether usage statistics may be collected: read and set through the statistics service, which keeps the stored
 * flag and its cache in step.
 */
val allowStatisticsCollectionDelegate = object : PropertyDelegate<SystemSettings, Boolean>() {
    override fun getValue(thisRef: SystemSettings, property: KProperty<*>): Boolean = statisticsService.isAllowedToCollectStat

    override fun setValue(thisRef: SystemSettings, property: KProperty<*>, value: Boolean) {
        statisticsService.isAllowedToCollectStat = value
    }
}
