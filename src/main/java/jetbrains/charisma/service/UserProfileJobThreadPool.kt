/*
 * Thread pool named "user-profile", capped at maxPoolSize threads.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.core.job.AbstractJobThreadPool
import org.springframework.stereotype.Component

@Component
class UserProfileJobThreadPool : AbstractJobThreadPool("user-profile", maxPoolSize)
