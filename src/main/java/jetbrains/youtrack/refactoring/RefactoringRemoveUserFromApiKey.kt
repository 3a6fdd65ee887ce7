/*
 * Removes the association between users and API keys from both sides. It clears the link from
 * users holding keys, then from keys holding an owner.
 */
package jetbrains.youtrack.refactoring

import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics

import jetbrains.charisma.user.XdApiKey
import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.query

open class RefactoringRemoveUserFromApiKey : XdRefactoring() {
    override fun apply() {
        val ownerName = XdApiKey::owner.name
        val apiKeysName = XdUser::apiKeys.name
        XdUser.query(LinkNotNull(apiKeysName)).asSequence().forEach {
            // The owner link is passed as the opposite end, so both directions of each user's key
            // links are cleared.
            UndirectedAssociationSemantics.clearManyToMany(it.entity, apiKeysName, XdApiKey::owner.name)
        }
        XdApiKey.query(LinkNotNull(ownerName)).asSequence().forEach {
            // This second pass covers any key whose owner link is still set after the user pass.
            UndirectedAssociationSemantics.clearManyToMany(it.entity, ownerName, apiKeysName)
        }

        markApplied()
    }
}
