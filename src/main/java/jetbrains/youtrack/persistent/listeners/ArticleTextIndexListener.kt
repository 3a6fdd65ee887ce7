/*
 * Stamps each article added or updated in a transaction with the value returned by
 * textIndexManager.incUpdatedTs(), stored in textUpdated. Both the add and update hooks run before
 * constraints and share the same update step.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.persistent.textIndexManager
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.article.XdArticle
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class ArticleTextIndexListener : SelfRegisteredXdListener<XdArticle>() {
    override fun addedSyncBeforeConstraints(added: XdArticle) {
        update(added)
    }

    override fun updatedSyncBeforeConstraints(old: XdArticle, current: XdArticle) {
        update(current)
    }

    private fun update(current: XdArticle) {
        // A textUpdated value the transaction already set is kept; otherwise a fresh one is taken.
        if (!current.hasChanges(XdArticle::textUpdated)) {
            current.textUpdated = textIndexManager.incUpdatedTs()
        }
    }
}
