/*
 * Fetches the settings provider by bean name on every call; the cast throws if that bean has
 * another type.
 */
@file:JvmName("EmbeddingSettingsProviderKt")

package jetbrains.charisma.persistent.app

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getEmbeddingSettingsProvider(): EmbeddingSettingsProvider {
    return ServiceLocator.getBean("embeddingSettingsProvider") as EmbeddingSettingsProvider
}
