/*
 * Exposes the CORS settings as a singleton REST entity that keeps no state of its own:
 * allowAllOrigins and allowedOrigins read and write straight through to restSettings via the
 * companion delegates. hubServiceOrigins and apiAuditRecords are computed read-only views.
 * updateFrom copies only the two writable properties from the incoming entity. Reading the entity
 * requires ADMIN_READ_APP, and updating it requires ADMIN_UPDATE_APP.
 */
package jetbrains.charisma.persistent.globalSettings

import java.util.Locale

import jetbrains.charisma.persistent.restSettings
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.ApiAuditRecord
import jetbrains.youtrack.gaprest.RestApiAuditor
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlin.reflect.KProperty

@RestPublic
open class RestCorsSettings : SingletonEntity() {

  var allowAllOrigins: Boolean by delegate { allowAllOriginsDelegate }

  var allowedOrigins: Collection<String>? by nullableDelegate { allowedOriginsDelegate }

  @RestInternal
  val hubServiceOrigins: Set<String> by readOnlyDelegate {
    // When no RestModelConfiguration bean is registered, this yields an empty set. Hub service
    // URLs that getSchemeAndHost maps to null are dropped, and duplicate scheme-and-host pairs
    // collapse into one entry of the set.
    ServiceLocator.getRegisteredBean<RestModelConfiguration>()?.let { config ->
      config.jetbrainsHubServices.mapNotNull {
        UriUtils.getSchemeAndHost(it)
      }
    }?.toSet() ?: emptySet()
  }

  @RestInternal
  val apiAuditRecords: List<ApiAuditRecord> by readOnlyDelegate {
    // bean name is the class simple name with a lowercase first letter
    val name = RestApiAuditor::class.java.simpleName
    (ServiceLocator.getBean(name.take(1).lowercase(Locale.ROOT) + name.drop(1)) as RestApiAuditor).all
  }

  override fun isAccessible(): Boolean {
    return security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)
  }

  override fun canUpdate(): Boolean {
    return security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
  }

  override fun updateFrom(that: Entity) {
    apply(that, RestCorsSettings::allowAllOrigins)
    apply(that, RestCorsSettings::allowedOrigins)
  }

  companion object {

    /**
     * The delegates live in the companion object, so every RestCorsSettings instance shares them
     * and sees the same restSettings values.
     */
    val allowAllOriginsDelegate: PropertyDelegate<RestCorsSettings, Boolean> =
      object : PropertyDelegate<RestCorsSettings, Boolean>(simple()) {
        override fun getValue(thisRef: RestCorsSettings, property: KProperty<*>): Boolean {
          return restSettings.isAllowAllOrigins
        }

        override fun setValue(thisRef: RestCorsSettings, property: KProperty<*>, value: Boolean) {
          restSettings.isAllowAllOrigins = value
        }
      }

    val allowedOriginsDelegate: PropertyDelegate<RestCorsSettings, Collection<String>?> =
      object : PropertyDelegate<RestCorsSettings, Collection<String>?>(simple()) {
        override fun getValue(thisRef: RestCorsSettings, property: KProperty<*>): Collection<String>? {
          return restSettings.allowedOriginNames
        }

        override fun setValue(thisRef: RestCorsSettings, property: KProperty<*>, value: Collection<String>?) {
          // A null collection is handed to setAllowedOrigins unchanged.
          restSettings.setAllowedOrigins(value)
        }
      }

  }
}
