package jetbrains.charisma.parser.mention

import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.XdTextContainer
import jetbrains.youtrack.core.persistent.article.XdTextMetadata
import jetbrains.youtrack.persistent.mention.TextProperty
import jetbrains.youtrack.refactoring.processInBatches
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.gt
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query

/**
 * Implementations of this interface provide mention resolution logic
 * for specified document, source and target entity types
 */
interface MentionsProvider<C : XdEntity, S, T : XdEntity>
        where S : XdMentionsProvider, S : XdTextContainer, S : XdEntity {

    val documentType: XdEntityType<C>

    /**
     * Primary providers are put ahead of the other providers
     * for the same document and target types.
     */
    val isPrimary: Boolean get() = false

    val sourceType: XdEntityType<S>

    val targetType: XdEntityType<T>

    /**
     * Maps the source entities that mention the target to their documents.
     */
    fun getMentionedInDocuments(entity: T): XdQuery<C> {
        return toProjectDocuments(getMentionedIn(entity))
    }

    /**
     * Processes a rename of an existing target document
     *
     * @param entity    a target document renamed
     * @param oldId     an old entity id
     * @param currentId a new entity id
     */
    fun processRename(entity: T, oldId: String, currentId: String) {
        val query = getMentionedIn(entity)
        // Batch processing is skipped when nothing mentions the renamed entity.
        if (query.isNotEmpty) {
            query.processInBatches(
                "Entity id changed from $oldId to $currentId, processed %d with mentions"
            ) { item ->
                for (textProperty in getTextProperties(item)) {
                    // Each text property of a mentioning source is rewritten on its own, because
                    // metadata offsets are kept per field name.
                    updateValue(textProperty, item, oldId, currentId)
                }
            }
        }
    }

    fun isMentioned(container: C, entity: T): Boolean

    fun getMentions(container: C): XdQuery<T>

    fun getTextProperties(target: S): Collection<TextProperty<S>>

    val mentionedProperty: KProperty1<S, XdMutableQuery<T>>

    fun getMentionedIn(entity: T): XdQuery<S>

    fun toProjectDocuments(items: XdQuery<out S>): XdQuery<C>

    fun updateValue(property: TextProperty<S>, entity: S, oldId: String, newId: String)

    /**
     * Fix start/end offsets of text metadata objects by difference of [diff] after offset [idx]
     */
    fun fixMetadatas(entity: S, textProperty: TextProperty<S>, idx: Int, diff: Int) {
        val metadatas = entity.textMetadatas
        // Only ranges of this field that end after idx can move. A range ending at or before idx
        // lies wholly before the replaced id.
        val selectedMetadataQuery =
            ((XdTextMetadata::textFieldName eq textProperty.dbName) and (XdTextMetadata::endOffset gt idx))
        for (metadata in metadatas.query(selectedMetadataQuery).asIterable()) {
            // A range that starts at or before idx and ends after it holds the replaced id, so
            // only its end moves. Example: old "AB-1" and new "AB-12" give diff -1, so 2..10 with
            // idx 4 becomes 2..11 and 6..9 becomes 7..10.
            if (metadata.startOffset > idx) {
                metadata.startOffset = metadata.startOffset - diff
            }
            metadata.endOffset = metadata.endOffset - diff
        }
    }
}
