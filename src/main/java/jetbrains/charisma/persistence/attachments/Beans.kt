/*
 * Looks up the "imageSupport" bean on each read; getImageSupport gives Java callers the same
 * lookup.
 */
package jetbrains.charisma.persistence.attachments

import jetbrains.youtrack.api.misc.ImageSupport
import jetbrains.youtrack.spring.runtime.ServiceLocator

val imageSupport: ImageSupport
    @JvmName("imageSupport") get() = ServiceLocator.getBean("imageSupport") as ImageSupport

fun getImageSupport(): ImageSupport = imageSupport
