/*
 * AppearanceSettings exposes the global appearance options as a REST entity backed by the
 * application metadata entity. Time zone, date format and banner fields are stored on that entity.
 * Reactions instead read and write a feature flag bean, and the welcome-form redirect reads and
 * writes the application startup state holder. The companion objects are shared delegates that
 * reach the current instance only through thisRef. Any logged-in user may read the settings, but
 * updating requires ADMIN_UPDATE_APP.
 */
package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.annotation.JsonIgnore

import java.util.Locale

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.getXdApplicationMetaData
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.application.getApplicationStartupStateHolder
import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.service.LogoProvider
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.exception.invalidFieldError
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlin.reflect.KProperty

@SecondarySerializer
@RestPublic
open class AppearanceSettings : DatabaseEntity() {

    override val xdEntity: XdApplicationMetaData by entityDelegate()

    /**
     * Each delegate lambda returns one of the shared companion delegates, so these fields carry no
     * per-instance state of their own.
     */
    private val timeZoneProperty  = delegate { timeZoneDelegate }
    private val dateFieldFormatProperty = delegate { dateFieldFormatDelegate }
    private val reactionsEnabledProperty = delegate { reactionsDelegate }
    private val logoProperty = editableDelegate(LogoResourceFactory, { Logo() })
    private val globalBannerProperty = string()
    private val globalBannerEnabledProperty = boolean()
    private val redirectToWelcomeFormProperty = delegate {redirectToWelcomeFormDelegate}

    var timeZone: TimeZoneDescriptor by timeZoneProperty
    var dateFieldFormat: DateFormatDescriptor by dateFieldFormatProperty
    var reactionsEnabled: Boolean by reactionsEnabledProperty

    open val logo: Logo by logoProperty

    // The bean name is the provider's simple class name with a lowercase first letter
    @RestInternal
    val logoUrl: String
        @JsonIgnore get() {
            val name = LogoProvider::class.java.simpleName
            // Locale.ROOT keeps the lowercasing independent of the server's default locale; for
            // example, "LogoProvider" becomes "l" + "ogoProvider" = "logoProvider".
            return (ServiceLocator.getBean(name.take(1).lowercase(Locale.ROOT) + name.drop(1)) as LogoProvider).logoUrl
        }

    var globalBanner: String? by globalBannerProperty
    var globalBannerEnabled: Boolean by globalBannerEnabledProperty
    @RestInternal var redirectToWelcomeForm: Boolean by redirectToWelcomeFormProperty

    /**
     * This method copies only these six properties, in this order; logo and logoUrl are never
     * copied by it.
     */
    override fun updateFrom(that: Entity) {
        apply(that, AppearanceSettings::timeZone)
        apply(that, AppearanceSettings::dateFieldFormat)
        apply(that, AppearanceSettings::reactionsEnabled)
        apply(that, AppearanceSettings::globalBanner)
        apply(that, AppearanceSettings::globalBannerEnabled)
        apply(that, AppearanceSettings::redirectToWelcomeForm)
    }

    /**
     * Any logged-in user can read these settings; a request with no user (null) is refused.
     */
    override fun isAccessible() = loggedInUserOrNull != null

    /**
     * Reading is allowed for every user, while writing is limited to holders of ADMIN_UPDATE_APP.
     */
    override fun canUpdate() = security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)

    companion object {

        val timeZoneDelegate = object : PropertyDelegate<AppearanceSettings, TimeZoneDescriptor>(PropertyMetaData("defaultTimeZoneId", null)) {
            // The getter reads timeZoneId from the typed xdEntity, while the setter writes through
            // the untyped entity under the delegate's property name.
            override operator fun getValue(thisRef: AppearanceSettings, property: KProperty<*>): TimeZoneDescriptor = TimeZoneDescriptor(thisRef.xdEntity.timeZoneId)

            override operator fun setValue(thisRef: AppearanceSettings, property: KProperty<*>, value: TimeZoneDescriptor) {
                // A descriptor that cannot be turned into a time zone raises a field error on
                // "timeZone" before any value is written, so an invalid id is never stored.
                value.toTimeZone() ?: throw LocalizedFieldException("timeZone", AppearanceSettings::class.java, invalidFieldError(AppearanceSettings::class.java, "timeZone"))
                thisRef.entity.setProperty(name(property), value.id)
            }
        }

        val dateFieldFormatDelegate = object : PropertyDelegate<AppearanceSettings, DateFormatDescriptor>(PropertyMetaData("defaultDateFieldFormat", null)) {
            // The stored value may be absent; DateFormatDescriptor maps a null id to the empty
            // string.
            override operator fun getValue(thisRef: AppearanceSettings, property: KProperty<*>): DateFormatDescriptor = DateFormatDescriptor(thisRef.entity.getProperty(name(property)))

            override operator fun setValue(thisRef: AppearanceSettings, property: KProperty<*>, value: DateFormatDescriptor) {
                thisRef.entity.setProperty(name(property), value.id)
            }
        }

        // This value is not kept on the entity: it lives entirely in the feature flag bean, which
        // is looked up again on every read and write.
        val reactionsDelegate = object : PropertyDelegate<AppearanceSettings, Boolean>(PropertyMetaData(null, null)) {

            val reactionsFeatureFlag: FeatureFlag
                get() = ServiceLocator.getBean("commentReactionFeatureFlag") as FeatureFlag

            override operator fun getValue(thisRef: AppearanceSettings, property: KProperty<*>): Boolean {
                return reactionsFeatureFlag.isEnabled
            }

            override operator fun setValue(thisRef: AppearanceSettings, property: KProperty<*>, value: Boolean) {
                reactionsFeatureFlag.isEnabled = value
            }
        }

        // The redirect flag is held by the startup state holder rather than by this entity.
        val redirectToWelcomeFormDelegate = object : PropertyDelegate<AppearanceSettings, Boolean>(PropertyMetaData(null, null)) {
            override fun getValue(thisRef: AppearanceSettings, property: KProperty<*>): Boolean {
                return getApplicationStartupStateHolder().getRedirectToWelcomeForm()
            }

            override fun setValue(thisRef: AppearanceSettings, property: KProperty<*>, value: Boolean) {
                // The holder is updated first, then the application metadata entity is touched.
                getApplicationStartupStateHolder().setRedirectToWelcomeForm(value)
                getXdApplicationMetaData().touch()
            }
        }
    }
}
