package jetbrains.charisma.persistent.app

import org.springframework.stereotype.Component

/**
 * Keeps an embedding's settings on the embedding itself, in its settings string.
 */
@Component("embeddingSettingsProvider")
class EmbeddingSettingsProviderImpl : EmbeddingSettingsProvider {
    override fun getSettings(embedding: XdAbstractWidgetEmbedding<*>): String? = embedding.settingsJsonCache

    override fun setSettings(embedding: XdAbstractWidgetEmbedding<*>, values: String?) {
        embedding.settingsJsonCache = values
    }
}
