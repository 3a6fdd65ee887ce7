package jetbrains.charisma.main

import jetbrains.youtrack.api.misc.LicenseUpdater
import org.springframework.stereotype.Component

/**
 * Runs the enabled [LicenseUpdater]s in the order of their ordinal.
 */
@Component("licenseUpdaters")
class LicenseUpdaters(private val updaters: List<LicenseUpdater>) {

  fun update(ignoreLastUpdateTime: Boolean) {
    updaters.filter { it.enabled }.sortedBy { it.ordinal }.forEach { it.update(ignoreLastUpdateTime) }
  }
}
