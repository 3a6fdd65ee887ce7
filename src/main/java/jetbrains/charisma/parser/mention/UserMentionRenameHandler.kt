/*
 * Supplies the user-rename step for mention providers. When a login changes, updateValue reads a
 * text property, rewrites each mention of the old login and writes the text back. Mentions are
 * found as "@login" substrings, and the mention metadata is shifted at each spot before that spot
 * is rewritten.
 */
package jetbrains.charisma.parser.mention

import jetbrains.charisma.service.userFilterService
import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.XdTextContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.mention.TextProperty

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

interface UserMentionRenameHandler<C, S> : MentionsProvider<C, S, XdUser> where C : XdProjectDocument, C : XdEntity,
                                                                                S : XdEntity,
                                                                                S : XdMentionsProvider,
                                                                                S : XdTextContainer {

    override val targetType: XdEntityType<XdUser>
        get() = XdUser

    /**
     * A null text stays null and is written back as null.
     */
    override fun updateValue(property: TextProperty<S>, entity: S, oldId: String, newId: String) {
        return property.set(entity, property.replaceLogin(entity, oldId, newId))
    }

    // Rewrites every "@oldId" mention to "@newId", shifting mention metadata by the length difference
    private fun TextProperty<S>.replaceLogin(entity: S, oldId: String, newId: String): String? {
        return get(entity)?.let {
            var result = it
            val from = "@$oldId"
            val to = "@$newId"
            // The value is positive when the login shrinks. Renaming "bob" to "robert" compares
            // "@bob" (4 characters) with "@robert" (7), so diff is -3.
            val diff = from.length - to.length
            var idx = result.indexOf(from)
            while (idx >= 0) {
                // "@oldId" that begins a longer login of another user mentions that user, as the
                // markup reads it (logins of up to 40 characters), and stays.
                if ((userFilterService.searchGreedyByLogin(result.substring(idx + 1).take(40))?.login?.length ?: 0) <= oldId.length) {
                    // Metadata is fixed before the replace, so idx still points into the text as
                    // it was before this mention changed.
                    fixMetadatas(entity, this, idx, diff)
                    result = result.replaceRange(idx, idx + from.length, to).toString()
                }
                // Searching again from idx + 1 skips the mention just kept or rewritten.
                idx = result.indexOf(from, idx + 1)
            }
            result
        }
    }
}
