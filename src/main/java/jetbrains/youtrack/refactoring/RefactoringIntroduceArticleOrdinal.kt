/*
 * Numbers each project's articles by their position when sorted by summary, processing projects in
 * batches of 10 and recursing into child articles.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.toList
import mu.KLogging

class RefactoringIntroduceArticleOrdinal : XdRefactoring() {
    companion object : KLogging()

    override fun apply() {
        try {
            processInBatches(XdProject.all(), "Introducing explicit article ordinal, %d projects processed", 10) { project ->
                project.articles.toList().sortedBy { it.summary }.forEachIndexed { index, article ->
                    article.ordinal = index
                    addOrdinalToChildren(article)
                }
            }
            markApplied()
        } catch (ex: Exception) {
            // On any exception the warning is logged and markApplied is skipped, so the
            // refactoring is not recorded as applied.
            logger.warn("Failed to assign article ordinal", ex)
        }
    }

    private fun addOrdinalToChildren(parent: XdArticle) {
        // Numbering restarts at zero for each parent, so children with summaries "B" and "A" get A
        // = 0 and B = 1.
        parent.childArticles.toList().sortedBy { it.summary }.forEachIndexed { index, article ->
            article.ordinal = index
            addOrdinalToChildren(article)
        }
    }
}
