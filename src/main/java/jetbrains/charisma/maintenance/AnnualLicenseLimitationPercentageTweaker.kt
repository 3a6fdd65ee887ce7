/*
 * Declares an optional hook that receives each computed user, agent or disk-usage Limitation and
 * returns the one to report instead.
 */
package jetbrains.charisma.maintenance

import jetbrains.youtrack.license.Limitation

interface AnnualLicenseLimitationPercentageTweaker {
    fun recalculateUsersCountLimitation(limitation: Limitation): Limitation
    fun recalculateAgentsCountLimitation(limitation: Limitation): Limitation
    fun recalculateDiskUsageLimitation(limitation: Limitation): Limitation
}
