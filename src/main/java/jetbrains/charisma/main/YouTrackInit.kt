/*
 * Runs the server start-up as a singleton that moves `applicationStateHolder` through
 * `ApplicationState` values in a fixed order. When the object loads, it reads the logging
 * configuration. `init` then suspends the text index and, in order, creates the default roles and
 * users, runs the license updaters and calls `initAfterLicenseStep`, with `finishInit` called
 * after the index is resumed. `initAfterLicenseStep` checks the stored database version against
 * the running build and applies refactorings with unique indexes postponed, then rebuilds them and
 * fixes the entity-cache setting. It goes on to parse the configuration, build the prefix trees,
 * start the Hub integration and finally start Quartz. Completion can be read two ways: from the
 * state holder (reaching `RUNNING`) or from a servlet-context attribute that `finishInit` sets.
 */
package jetbrains.charisma.main

import java.util.UUID
import java.util.logging.LogManager

import javax.servlet.ServletContext

import com.jetbrains.teamsys.dnq.database.TransientStoreUtil
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.main.config.youtrackConfigurators
import jetbrains.charisma.maintenance.featureFlags.featureFlagProvider
import jetbrains.charisma.parser.userPrefixTreeCreator
import jetbrains.charisma.persistence.user.UserImpl
import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.multinode.isSecondary
import jetbrains.charisma.persistent.restSettings
import jetbrains.charisma.persistent.textIndexManager
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.ConfigSettingChangeListener
import jetbrains.exodus.entitystore.EntityStoreException
import jetbrains.exodus.entitystore.PersistentEntityStoreConfig
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.applicationStartupStateHolder
import jetbrains.youtrack.api.textindex.suspended
import jetbrains.youtrack.config.applicationStateHolder
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.transactionalReadonly
import jetbrains.youtrack.core.comparators.Version
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.persistentDataEnvironment
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.security.DefaultPermissionScheme
import jetbrains.youtrack.core.security.DefaultRole
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.cache.PermissionCache
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.parser.impl.PrefixTreesImpl
import jetbrains.youtrack.persistent.XdApplicationVersionDeploy
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.pluggedRefactoringContainer
import jetbrains.youtrack.scheduling.quartzScheduler
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.spring.runtime.ServiceLocator

import mu.KLogging

import org.quartz.exceptions.SchedulerException

object YouTrackInit : KLogging() {
    /**
     * Oldest stored version a direct upgrade accepts; `checkMigrationIsPossible` throws for a
     * database last written by anything earlier.
     */
    private val minVersionToUpgrade = Version.fromString("2023.2.22656")
    /**
     * Servlet-context attribute names; only their presence is checked, and the values stored are
     * plain new `Object` instances.
     */
    private const val youTrackInitStarted = "jetbrains.youtrack.initialization.started"
    private const val youTrackInitFinished = "jetbrains.youtrack.initialization.finished"
    /**
     * A fresh config, used only for its default `isCachingDisabled` value, not the store's live
     * config.
     */
    private val defaultConfig = PersistentEntityStoreConfig()
    /**
     * Wraps the checked `SchedulerException` so start-up fails; this is the last step of
     * `initAfterLicenseStep`.
     */
    private fun startQuartz() {
        try {
            quartzScheduler.start()
        } catch (e: SchedulerException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Runs once, when the object is first used, and loads `/logging.properties` into the JDK
     * `LogManager`; any `Throwable` is printed and not rethrown, so start-up continues with the
     * existing logging setup.
     */
    init {
        try {
            val is_ = YouTrackInit::class.java.getResourceAsStream("/logging.properties")
            try {
                LogManager.getLogManager().readConfiguration(is_)
            } finally {
                // Closed in `finally` even if reading fails; the safe call covers
                // `getResourceAsStream` returning null when the resource is absent.
                is_?.close()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    fun init() {
        // A version containing "@" is replaced with fixed numeric values, so the `Version` parsing
        // and the `toInt` on the build in the later checks get plain numbers.
        if (centralManager.applicationVersion.contains("@")) {
            centralManager.applicationVersion = "2099.99"
            centralManager.applicationBuild = "65535"
        }

        logger.info { "Initializing YouTrack ${centralManager.applicationVersion}.${centralManager.applicationBuild}" }

        System.setProperty("jetbrains.gap.pojo.shortClassNames", "true")
        applicationStateHolder.set(ApplicationState.SPRING_INITIALIZED)

        // Everything through `initAfterLicenseStep` runs with the text index suspended;
        // `finishInit` runs after it is resumed.
        textIndexManager.suspended {
            // Roles and users are committed in their own transaction before the license step.
            transactional {
                initRolesAndUsers()
            }

            // These two states are set back to back with no work between them.
            applicationStateHolder.set(ApplicationState.LOCALIZATION_SERVICE_INITIALIZED)

            applicationStateHolder.set(ApplicationState.USER_SERVICE_INITIALIZED)

            licenseUpdaters.update(false)

            initAfterLicenseStep()
        }

        finishInit()
    }

    /**
     * The start once the licence step has passed, with the text index suspended: the checks of the stored version,
     * the refactorings, the indexes, the warm-up, the configuration, the prefix trees, the sign-in service and the users,
     * up to starting the scheduler.
     */
    internal fun initAfterLicenseStep() {
        // Both version checks run before any schema or index change, so a failure here leaves the
        // data untouched.
        checkMigrationIsPossible()
        checkTouchedByBuild()

        applicationStateHolder.set(ApplicationState.LICENSE_AND_LIABILITY_CHECKED)
        // On a writable store, unique indexes are postponed and dropped so refactorings run
        // without them; they are restored further down, after the permission cache is initialised.
        if (!isReadonly) {
            TransientStoreUtil.setPostponeUniqueIndexes(true)
            DnqUtils.removeUniquePropertyIndexes()
        }
        applicationStateHolder.set(ApplicationState.REFACTORINGS_STARTED)

        // Refactorings run only on a primary, writable, non-test node.
        if (!isSecondary && !isReadonly && !ConfigurationUtil.isTestMode) XdRefactoring.applyAll(pluggedRefactoringContainer)

        applicationStateHolder.set(ApplicationState.REFACTORINGS_FINISHED)

        transactional {
            ServiceLocator.getBean<PermissionCache>().init()
        }

        if (!isReadonly) {
            TransientStoreUtil.setPostponeUniqueIndexes(false)

            DnqUtils.initUniqueProperties()
        }

        val store = persistentEntityStore
        // On a secondary node caching is always off; on a primary it follows the store's default
        // config.
        val cacheDisabled = store.isSecondary || defaultConfig.isCachingDisabled
        store.config.isCachingDisabled = cacheDisabled
        // Only when caching starts on is a listener added that refuses to turn it off later.
        if (cacheDisabled.not()) {
            store.config.addChangedSettingsListener(object : ConfigSettingChangeListener.Adapter() {
                override fun beforeSettingChanged(key: String, value: Any, context: Map<String, Any>) {
                    // Any change to this key, whatever the new value, throws before the setting
                    // changes.
                    if ("exodus.entityStore.cachingDisabled" == key) {
                        throw EntityStoreException("YouTrack cannot switch caching off if started with caching on")
                    }
                }
            })
        }

        YouTrackWarmUp.warmUp()

        persistentDataEnvironment.environmentConfig.envFailFastInReadonly = false

        // This state is set only after the unique indexes are rebuilt, the cache setting is fixed
        // and the warm-up has run.
        applicationStateHolder.set(ApplicationState.UNIQUE_INDEXES_INITIALIZED)

        // touch the beans so that they get created
        transactional {
            featureFlagProvider.hashCode()
            restSettings.hashCode()
        }
        applicationStateHolder.set(ApplicationState.BACKUP_AND_TEXT_INDEX_INITIALIZED)

        transactional {
            try {
                val servletInitParams = ConfigurationParameter.servletInitParams
                // Only on hosted instances is the SMTP flag adjusted before parsing; see
                // `updateBooleanParameter`.
                if (isYoutrackHosted) {
                    updateBooleanParameter(
                        servletInitParams,
                        ConfigurationParameter.ENABLE_SMTP.key[0]
                    )
                }
                ConfigurationUtil.parseConfiguration(servletInitParams)
            } catch (e: Exception) {
                logger.warn(e) { "Cannot parse configuration parameters" }
            }
            youtrackConfigurators.configure()
        }

        transactionalReadonly {
            initPrefixTrees()
        }

        applicationStateHolder.set(ApplicationState.PREFIX_TREES_INITIALIZED)

        applicationStateHolder.set(ApplicationState.HUB_INTEGRATION_STARTING)
        // Hub integration starts after the prefix trees and before users are installed into the
        // user prefix tree.
        ringConfig.initHubIntegration()
        applicationStateHolder.set(ApplicationState.HUB_INTEGRATION_STARTED)

        transactionalReadonly {
            userPrefixTreeCreator.installUsers()
        }

        // `APP_LIFECYCLE_FIRST_START` is set only on the first run, and always just before
        // `APP_LIFECYCLE_START`.
        if (applicationStartupStateHolder.isApplicationFirstRun) {
            applicationStateHolder.set(ApplicationState.APP_LIFECYCLE_FIRST_START)
        }
        applicationStateHolder.set(ApplicationState.APP_LIFECYCLE_START)

        startQuartz()
    }

    /**
     * Marks the start finished once [initAfterLicenseStep] has run and the text index is resumed.
     */
    internal fun finishInit() {
        // Set only when a servlet context is available, so `isInitFinished(ctx)` can stay false
        // even when the `isInitFinished` property is true.
        BaseApplication.getServletContext()?.setAttribute(youTrackInitFinished, Object())
        applicationStateHolder.set(ApplicationState.RUNNING)

        logger.info { "Finished initializing YouTrack" }
    }


    /**
     * The roles, the guest and the root that every database starts with; what is there already is kept. The root
     * gets a random password: a start sets it through the "overrideRootPassword" parameter.
     */
    private fun initRolesAndUsers() {
        // One permission group per `DefaultRole`, each with its role's permissions, plus the guest
        // user.
        security.initPermissionScheme(DefaultPermissionScheme(
            DefaultRole.values().associate { it.roleName to DefaultPermissionScheme.PermissionGroupInfo(null, it.permissions) },
            mapOf(UserImpl.GUEST_LOGIN to DefaultPermissionScheme.UserInfo(UserImpl.GUEST_LOGIN, "", false, "")),
            emptyMap(),
            ""
        ))
        // The root password is a random UUID, so it differs on every start.
        security.createRoot("root", UUID.randomUUID().toString(), "root")
    }

    /**
     * Creates the prefix trees and fills them from the database.
     */
    private fun initPrefixTrees() {
        (ServiceLocator.getBean("prefixTrees") as PrefixTreesImpl).init()
    }

    private fun checkMigrationIsPossible() {
        transactional {
            with(xdApplicationMetaData) {
                var touchedByString = this.touchedByVersion
                // A null stored version, as on a new database, skips both the age check and the
                // license check.
                if (touchedByString != null) {
                    val dots = touchedByString.split(".").size
                    // Example: a stored "2023.2" splits into 2 parts, so the build is appended,
                    // giving "2023.2.22656"; "2023.2.1" has 3 parts and is used unchanged.
                    if (dots == 2) {
                        touchedByString += ".${this.touchedByBuild}"
                    }
                    val touchedBy = Version.fromString(touchedByString)
                    // A stored version below the minimum throws with both the minimum and the
                    // running version in the message.
                    if (touchedBy < minVersionToUpgrade) {
                        val currentVersion = Version.fromString(centralManager.applicationVersion + "." + centralManager.applicationBuild)
                        throw RuntimeException(
                            localizer.localizedMsg(
                                "YouTrackInit.Update_has_been_cancelled_to_avoid_data_corruption_as_the_database_detected_is_too_old_for_the_direct_upgrade_You_must_update_to_YouTrack_{0}_first_and_then_to_YouTrack_{1}_Please_refer_to_upgrade_manual_for_more_details",
                                minVersionToUpgrade,
                                currentVersion
                            )
                        )
                    }

                    // The license check runs only for databases that already hold a version.
                    if (!CharismaLicenseChecker.isFreeUpgradeAllowed()) {
                        throw RuntimeException(
                            localizer.localizedMsg("YouTrackInit.Update_has_been_cancelled_to_avoid_data_corruption_as_free_upgrade_period_for_your_license_has_expired_Please_refer_to_upgrade_manual_for_more_details")
                        )
                    }
                }
            }
        }
    }

    private fun checkTouchedByBuild() {
        transactional {
            // The downgrade check is skipped on secondary nodes, or when the named boolean system
            // property is true.
            val suck = isSecondary || java.lang.Boolean.getBoolean("jetbrains.charisma.suckTheTractorDriversDick")
            with(xdApplicationMetaData) {
                // A null stored version is read as "0.0" plus the build, so a new database never
                // blocks the downgrade check.
                val touchedBy = Version.fromString((this.touchedByVersion ?: "0.0") + "." + this.touchedByBuild)
                val msgKey = "YouTrackInit.Your_database_was_touched_by_YouTrack_build_{0}_Downgrade_is_denied_please_restore_your_database_from_backup"

                try {
                    val originVersion = centralManager.applicationVersion + "." + centralManager.applicationBuild
                    val currentVersion = Version.fromString(originVersion)
                    // Example: a database stamped 2024.1.100 and a running build of 2023.2.50
                    // gives current < touchedBy, so the start is refused unless the check is
                    // skipped.
                    if (currentVersion < touchedBy && !suck) {
                        throw RuntimeException(localizer.localizedMsg(msgKey, touchedBy))
                    }
                    // Only a primary writes the new stamp; a deploy record is added only when the
                    // version string changes, so a build-only change updates the build without a
                    // record.
                    if (isSecondary.not()) {
                        this.touchedByBuild = centralManager.applicationBuild.toInt() //not on multi-node
                        val prevVersion = this.touchedByVersion
                        val newVersion = centralManager.applicationVersion
                        this.touchedByVersion = newVersion

                        if (newVersion != prevVersion) {
                            XdApplicationVersionDeploy.new { deployTouchedByVersion(newVersion, prevVersion) }
                        }
                    }
                } catch (ignore: NumberFormatException) {
                    // do not check
                }
            }
        }
    }

    private fun updateBooleanParameter(servletInitParams: MutableMap<String, String?>, paramKey: String) {
        // Example: on a non-first run, a value of "true" (any case) becomes null, while "false" or
        // a missing value is left unchanged; on the first run nothing is changed.
        if (servletInitParams[paramKey].toBoolean() && !applicationStartupStateHolder.isApplicationFirstRun) {
            servletInitParams[paramKey] = null
        }
    }

    /**
     * True for `RUNNING` and for any state not earlier than it, based on the state holder alone.
     */
    val isInitFinished: Boolean
        get() = !applicationStateHolder.get().isEarlierThan(ApplicationState.RUNNING)

    /**
     * Checks only the context attribute that `finishInit` sets.
     */
    fun isInitFinished(ctx: ServletContext): Boolean = ctx.getAttribute(youTrackInitFinished) != null
    fun isInitStarted(ctx: ServletContext): Boolean = ctx.getAttribute(youTrackInitStarted) != null
    /**
     * Marks the start as begun; `isInitStarted` reads the same attribute.
     */
    fun startInit(ctx: ServletContext) = ctx.setAttribute(youTrackInitStarted, Object())
}
