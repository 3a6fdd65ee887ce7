/*
 * Declares an abstract persistent record that ties external identity data to a user. It stores an
 * id and a login as optional strings, plus a required link to an XdUser. Plugin-scope API access
 * is read-write for the id and the user; the id appears there as "externalId".
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

abstract class XdUserData(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserData>("UserData", TransientStoreContainer)

    @ApiProperty(
        access = [ApiPropertyAccess(
            scope = ApiScope.PLUGIN,
            access = Access.RW
        )],
        name = "externalId"
    )
    /**
     * Nullable, so a record may exist without an external id.
     */
    var id: String? by xdStringProp()

    var login: String? by xdStringProp()

    @ApiProperty(access = [ApiPropertyAccess(
        scope = ApiScope.PLUGIN,
        access = Access.RW
    )])
    /**
     * xdLink1 makes this link required; with CASCADE as the onDelete policy, deleting this record
     * also deletes the linked user.
     */
    var user: XdUser by xdLink1(XdUser, onDelete = OnDeletePolicy.CASCADE)
}
