/*
 * Registers the "defaultAvatarUrl" bean, an AvatarUrlHolder for "avatar.svg".
 */
package jetbrains.charisma.service

import org.springframework.stereotype.Component

@Component("defaultAvatarUrl")
class DefaultAvatarUrlHolder : AvatarUrlHolder("avatar.svg")
