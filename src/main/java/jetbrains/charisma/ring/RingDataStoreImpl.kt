// Stands in for the sign-in service's data store: no sign-in service is connected, so only the ids this store holds are known.
package jetbrains.charisma.ring

import jetbrains.youtrack.api.ring.RingDataStore
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdProjectExportSpec
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import org.springframework.stereotype.Component

/**
 * A project's hub id is the one kept in its XdProjectExportSpec; nothing else has a hub id or picture here.
 */
@Component("ringDataStore")
class RingDataStoreImpl : RingDataStore {
    override fun getProject(uuid: String): XdProject? =
        XdProjectExportSpec.filter { it.hubProjectToExportResourceInto eq uuid }.firstOrNull()?.localProject

    override fun getProjectRingId(project: XdProject): String? =
        XdProjectExportSpec.filter { it.localProject eq project }.firstOrNull()?.hubProjectToExportResourceInto

    override fun getProjectResourceId(project: XdProject): String? = null

    override fun getProjectIconUrl(project: XdProject): String? = null

    override fun getProjectDefaultIconUrl(project: XdProject): String? = null

    override fun getOrganizationRingId(organization: XdOrganization): String? = null

    override fun getGroupRingId(group: XdUserGroup): String? = null

    override fun getUserRingId(user: XdUser): String? = null
}
