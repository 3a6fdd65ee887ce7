/*
 * Presents the application's license as a REST resource backed by the application metadata entity.
 * Username and license text are the only stored fields copied on update, and only when the
 * instance is not hosted. The other values are read live from the license checker and the
 * limitation provider on each access. Reading needs admin read or project update permission, while
 * updating needs admin update permission.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.licenseLimitationProvider
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.metadata.text
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.license.Limitation
import jetbrains.youtrack.persistent.XdApplicationMetaData

@RestPublic
@SecondarySerializer
class License : DatabaseEntity() {
    override val xdEntity: XdApplicationMetaData by entityDelegate()
    var username by text()
    var license by text()

    @RestInternal
    val licenseCode by string()

    @RestInternal
    val prepaid by integer()

    @RestInternal
    val prepaidAgents by integer()

    @RestInternal
    val period by string()
    /**
     * The value comes from LicenseErrorDelegate, so it is re-read from the checker every time and
     * may be null.
     */
    val error by nullableDelegate { LicenseErrorDelegate() }

    @RestInternal
    val limitations: Collection<Limitation> get() = licenseLimitationProvider.limitations

    /**
     * The checker's free license is a pair: the first element is its username and the second its
     * license text.
     */
    @RestInternal
    val freeUsername: String get() = CharismaLicenseChecker.freeLicense.first

    @RestInternal
    val freeLicense: String get() = CharismaLicenseChecker.freeLicense.second

    val isFreeLicenseUsed: Boolean get() = CharismaLicenseChecker.isFreeLicense

    val isTrialLicenseUsed: Boolean get() = licenseLimitationProvider.isTrial

    /**
     * Any other fields in the incoming entity are dropped here, so a hosted instance keeps its
     * license unchanged whatever a client sends.
     */
    override fun updateFrom(that: Entity) {
        // Ignore updates when YouTrack is hosted for Username and License fields
        if (!ConfigurationUtil.isYoutrackHosted) {
            apply(that, License::username)
            apply(that, License::license)
        }
    }

    override fun isAccessible(): Boolean {
        // Either permission is enough, so a user who may update projects can read license details
        // without admin rights.
        return security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP) ||
                security.hasPermission(loggedInUser, Permission.UPDATE_PROJECT)
    }

    override fun canUpdate(): Boolean = security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)

}
