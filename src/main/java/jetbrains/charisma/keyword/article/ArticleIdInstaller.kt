/*
 * Spring component that registers article-ID keywords for each project. Its keys are the current
 * short name plus "-A-" and each historical name plus "-A-". install covers all projects. After
 * construction, listen subscribes to project changes, and requiresUpdate asks for a refresh only
 * when the short name or the historical names change. Each key becomes an ArticleIdFieldValue
 * bound to its project.
 */
package jetbrains.charisma.keyword.article

import javax.annotation.PostConstruct

import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.historicalNames
import jetbrains.youtrack.dnq.transientChangesMultiplexer
import jetbrains.youtrack.parser.api.IPredicate

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.util.hasChanges

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
open class ArticleIdInstaller @Autowired constructor(articleIdTreeKey: ArticleIdTreeKey) : XdEntityKeywordInstaller<XdProject, ArticleIdFieldValue>(articleIdTreeKey), IPrefixTreeInstaller{
    override fun install() {
        install(XdProject.all().asIterable())
    }

    @PostConstruct
    override fun listen() {
        XdProject.addListener(transientChangesMultiplexer, this)
    }

    override fun createParamPredicate(expected: XdProject): IPredicate? {
        // The predicate accepts only article-ID values of the expected project, so values from
        // other projects are ignored.
        return IPredicate { fieldValue -> fieldValue is ArticleIdFieldValue && fieldValue.project == expected }
    }

    override fun getKey(entity: XdProject): Iterable<Pair<String, Int>> {
        // For example, project "ABC" formerly named "XYZ" yields keys "ABC-A-" and "XYZ-A-", both
        // paired with 0.
        return listOf(Pair(entity.shortName + "-A-", 0)) + entity.historicalNames.asIterable().map { Pair(it.name + "-A-", 0) }
    }

    override fun requiresUpdate(old: XdProject, current: XdProject): Boolean {
        return old.shortName != current.shortName || old.hasChanges(XdProject::historicalNames)
    }

    override fun createFieldValue(key: Pair<String, Int>, entity: XdProject): ArticleIdFieldValue {
        return ArticleIdFieldValue(key.first, entity)
    }
}
