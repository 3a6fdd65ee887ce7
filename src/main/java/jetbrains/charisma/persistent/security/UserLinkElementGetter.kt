package jetbrains.charisma.persistent.security

import javax.ws.rs.NotFoundException

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security

interface UserLinkElementGetter : SequenceGetter<User> {
    // Ids made of two '-'-separated parts are local ids; anything else is looked up as a Hub user id
    override fun getElementById(id: String): Any {
        // "1-5" splits into two parts and stays local; an id with no dash or several dashes goes
        // to Hub.
        val tokens = id.split('-')
        return if (tokens.size == 2) super.getElementById(id)
        else {
            val target = hubUuidResolver.resolveUser(id)
            val user = loggedInUser
            // A missing Hub user and a missing READ_USER permission both produce
            // NotFoundException, so the two cases look alike.
            if (target != null && security.hasPermission(user, Permission.READ_USER)) super.getElementById(target.xdId)
            else throw NotFoundException()
        }
    }
}
