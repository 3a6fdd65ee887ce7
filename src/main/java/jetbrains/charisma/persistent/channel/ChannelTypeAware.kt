/*
 * Pairs a persistent entity type with the wrapper class used for it.
 */
package jetbrains.charisma.persistent.channel

import kotlinx.dnq.XdEntityType

interface ChannelTypeAware {
    val persistentClass: XdEntityType<*>
    val gapClass: Class<out Channel>
}
