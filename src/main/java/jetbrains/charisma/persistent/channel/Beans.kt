/*
 * Looks up the channelTypeMapping Spring bean anew on every read of this property.
 */
package jetbrains.charisma.persistent.channel

import jetbrains.youtrack.spring.runtime.ServiceLocator

val channelTypeMapping : ChannelTypeMapping
    get() = ServiceLocator.getBean("channelTypeMapping") as ChannelTypeMapping
