/*
 * Serves the seenFeatures path. Reads return a SeenFeatures whose values are computed per request,
 * and updates are allowed only after assertUpdateAccess rejects anonymous and guest callers.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.ForbiddenException
import javax.ws.rs.Path

import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import kotlin.reflect.KClass
import org.springframework.stereotype.Component

@Component
@Path("seenFeatures")
class SeenFeaturesResource : EntityGetter<SeenFeatures>, EntityUpdater<SeenFeatures> {
    override val baseType: KClass<out SeenFeatures> = SeenFeatures::class

    override fun doGet(): SeenFeatures? {
        // A fresh instance each time, since it holds no stored state of its own.
        return SeenFeatures()
    }

    override fun assertUpdateAccess() {
        val user = xdLoggedInUserOrNull
        if (user == null || user.isGuest) {
            throw ForbiddenException("Can't save seen features for guest")
        }
    }
}
