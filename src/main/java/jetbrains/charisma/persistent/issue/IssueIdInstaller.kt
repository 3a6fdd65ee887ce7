/*
 * Fills a keyword prefix tree with issue-ID prefixes for projects. install seeds the tree from
 * every project. listen runs after Spring construction and subscribes this installer to project
 * changes through the transient changes multiplexer. Each project yields its current short name
 * and every historical name, each suffixed with '-'. The field value built for a prefix matches
 * only issue IDs belonging to that project.
 */
package jetbrains.charisma.persistent.issue

import javax.annotation.PostConstruct

import jetbrains.charisma.keyword.issue.IssueIdFieldValue
import jetbrains.charisma.keyword.issue.IssueIdTreeKey
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.historicalNames
import jetbrains.youtrack.parser.api.IPredicate

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.util.hasChanges

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class IssueIdInstaller(
        @Autowired issueIdTreeKey: IssueIdTreeKey)
    : XdEntityKeywordInstaller<XdProject, IssueIdFieldValue>(issueIdTreeKey), IPrefixTreeInstaller {
    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    override fun install() {
        install(XdProject.all().asIterable())
    }

    @PostConstruct
    override fun listen() {
        transientChangesMultiplexer.addListener(XdProject, this)
    }

    override fun createParamPredicate(expected: XdProject): IPredicate = IPredicate { it is IssueIdFieldValue && it.project == expected }

    /**
     * Example: short name ABC with former name XYZ yields keys "ABC-" and "XYZ-", each paired with
     * 0.
     */
    override fun getKey(entity: XdProject): Iterable<Pair<String, Int>> = listOf(Pair(entity.shortName + '-', 0)) +
            entity.historicalNames.asIterable().map { Pair(it.name + '-', 0) }

    /**
     * Only a short-name change or an edit to historical names alters the keys, so any other
     * project edit reports that no update is needed.
     */
    override fun requiresUpdate(old: XdProject, current: XdProject) = old.shortName != current.shortName || old.hasChanges(XdProject::historicalNames)

    override fun createFieldValue(key: Pair<String, Int>, entity: XdProject) = IssueIdFieldValue(key.first, entity)
}
