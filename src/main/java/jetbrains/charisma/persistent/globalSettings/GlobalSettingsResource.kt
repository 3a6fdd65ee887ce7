/*
 * Serves the global settings singleton as a JSON REST root at admin/globalSettings, with
 * sub-resources resolved through the entity's delegates. Each doGet builds a new GlobalSettings
 * instance rather than holding one between requests.
 */
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

import jetbrains.charisma.persistent.diskSpaceManagement
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlin.reflect.KClass

import org.springframework.stereotype.Component

@Component
@Path("admin/globalSettings")
@RestPublic
@Produces(MediaType.APPLICATION_JSON)
class GlobalSettingsResource : SingletonRootEntityResource<GlobalSettings>, DelegateBasedSubResourceGetter<GlobalSettings> {
    override val baseType: KClass<out GlobalSettings> get() = GlobalSettings::class
    override fun doGet(): GlobalSettings = GlobalSettings()
    /**
     * Checks update permission on a fresh settings instance before invalidating
     * diskSpaceManagement, so a caller without ADMIN_UPDATE_APP cannot trigger it. It then returns
     * the License view of the metadata entity in the same call.
     */
    @Path("/license/updateDiskSpace")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    fun updateDiskSpace(): DatabaseEntity {
        doGet().assertUpdateAccess()
        diskSpaceManagement.invalidate()
        // the license data is stored on the application metadata entity
        return XodusDatabase.wrap(License::class.java, xdApplicationMetaData.entity)
    }
}
