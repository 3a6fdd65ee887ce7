package jetbrains.charisma.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink0_1

/**
 * An API key of a user; the user cannot be deleted while a key names it.
 */
class XdApiKey(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdApiKey>("ApiKey", TransientStoreContainer)

    var owner: XdUser? by xdLink0_1(XdUser::apiKeys)
}
