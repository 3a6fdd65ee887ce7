/*
 * Looks up the MentionedInProviders bean by name on every read. The name is the class name with
 * its first letter lowercased: MentionedInProviders → mentionedInProviders.
 */
@file:JvmName("MentionedInProvidersKt")

package jetbrains.charisma.persistent

import java.util.Locale
import jetbrains.youtrack.spring.runtime.ServiceLocator

val mentionedInProviders: MentionedInProviders get() =
                    ServiceLocator.getBean(MentionedInProviders::class.java.simpleName.let {
                                    it.take(1).lowercase(Locale.ROOT) + it.drop(1) }) as MentionedInProviders
