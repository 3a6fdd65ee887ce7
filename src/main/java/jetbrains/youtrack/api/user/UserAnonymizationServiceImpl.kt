package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import org.springframework.stereotype.Component

/**
 * A user the current user may not see stands under the id of its record, which tells nothing of the person.
 */
@Component("userAnonymizationService")
class UserAnonymizationServiceImpl : UserAnonymizationService {
    override fun getFullNameOrAnonymize(user: XdUser?): String = when {
        user == null -> ""
        user.isAccessible(Operation.READ_BASIC) -> user.fullName
        else -> user.entity.toIdString()
    }
}
