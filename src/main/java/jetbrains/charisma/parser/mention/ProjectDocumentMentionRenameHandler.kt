/*
 * Implements updateValue for providers whose documents are project documents by rewriting each
 * case-insensitive, whole-word occurrence of the old id in a text property. After each match it
 * shifts the text metadata offsets so they stay aligned with the rewritten text.
 */
package jetbrains.charisma.parser.mention

import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.XdTextContainer
import jetbrains.youtrack.persistent.mention.TextProperty
import kotlinx.dnq.XdEntity

/**
 * Generates new values for mention fields
 * using matching and replacing old entity id with a new id
 */
interface ProjectDocumentMentionRenameHandler<C : XdEntity, S, T : XdEntity> : MentionsProvider<C, S, T> where C : XdProjectDocument, S : XdMentionsProvider, S : XdTextContainer, S : XdEntity {

    override fun updateValue(property: TextProperty<S>, entity: S, oldId: String, newId: String) {
        property.set(entity, replaceId(property, entity, oldId, newId))
    }

    private fun replaceId(textProperty: TextProperty<S>, entity: S, old: String, newId: String): String? {
        var result = textProperty.get(entity) ?: return null
        var idx = 0
        // The id is escaped so it matches literally, and the word boundaries keep "PRJ-1" from
        // matching inside "PRJ-12".
        val from = Regex("(?i)\\b${Regex.escape(old)}\\b")
        // A positive difference means the text shrinks: renaming "ABC-1" to "X-1" gives 2, which
        // moves later metadata offsets two places to the left.
        val diff = old.length - newId.length

        while (idx < result.length) {
            idx = from.find(result, idx)?.range?.first ?: -1

            if (idx < 0) {
                break
            }

            // This runs before the replacement because it uses the match position in the text as
            // it was before the rewrite.
            fixMetadatas(entity, textProperty, idx, diff)

            result = result.replaceRange(idx, idx + old.length, newId)
            idx += 1
        }

        return result
    }
}
