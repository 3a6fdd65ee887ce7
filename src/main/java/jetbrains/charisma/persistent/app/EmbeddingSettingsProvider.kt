/*
 * Contract for reading and writing an embedding's settings as a nullable string.
 */
package jetbrains.charisma.persistent.app

interface EmbeddingSettingsProvider {
    fun getSettings(embedding: XdAbstractWidgetEmbedding<*>): String?
    fun setSettings(embedding: XdAbstractWidgetEmbedding<*>, values: String?)
}
