/*
 * Switches the fields-on-the-left feature flag on if any user profile already has
 * propertiesOnTheLeft set.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.maintenance.featureFlags.fieldsOnTheLeftFeatureFlag
import jetbrains.youtrack.persistent.XdUserProfile
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query

open class RefactoringEnableFieldsOnTheLeft : XdRefactoring() {

    override fun apply() {
        if (XdUserProfile.query(XdUserProfile::propertiesOnTheLeft eq true).isNotEmpty()) {
            fieldsOnTheLeftFeatureFlag.isEnabled = true
        }

        // This runs whether or not a profile matched.
        this.markApplied()
    }

}
