/*
 * Spring bean supplying the system user's avatar, robotAvatar.svg.
 */
package jetbrains.charisma.service

import org.springframework.stereotype.Component

@Component("systemUserAvatarUrl")
class SystemUserAvatarUrlHolder : AvatarUrlHolder("robotAvatar.svg")
