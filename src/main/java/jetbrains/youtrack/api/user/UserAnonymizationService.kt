package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.spring.runtime.ServiceLocator

interface UserAnonymizationService {
    /**
     * The user's full name, or a stand-in when the current user may not see it.
     */
    fun getFullNameOrAnonymize(user: XdUser?): String
}

fun getUserAnonymizationService() = ServiceLocator.getBean("userAnonymizationService") as UserAnonymizationService
