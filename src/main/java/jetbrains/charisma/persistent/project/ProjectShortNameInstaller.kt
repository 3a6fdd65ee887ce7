/*
 * Maintains the project short-name prefix tree. install loads every project, and after
 * construction the bean listens for XdProject transient changes. Each project adds its current
 * short name plus every historical name, so a query that uses an older short name can still find
 * the project. Each field value built here receives the negated template flag.
 */
package jetbrains.charisma.persistent.project

import javax.annotation.PostConstruct

import jetbrains.charisma.parser.XdOptionKeyInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.historicalNames
import jetbrains.youtrack.parser.api.IPredicate

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.toList

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ProjectShortNameInstaller(@Autowired projectShortNameTreeKey: ProjectShortNameTreeKey) :
    XdOptionKeyInstaller<XdProject>(projectShortNameTreeKey), IPrefixTreeInstaller {
    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    override fun install() {
        this.install(XdProject.all().asIterable())
    }

    @PostConstruct
    override fun listen() {
        transientChangesMultiplexer.addListener(XdProject, this)
    }

    override fun getOption(entity: XdProject): String {
        return entity.shortName
    }

    /**
     * Template changes force an update, because every value built here carries !entity.template.
     */
    override fun requiresUpdate(old: XdProject, current: XdProject): Boolean {
        return super.requiresUpdate(old, current) || old.template != current.template
    }

    /**
     * super.add inserts the entry for the current short name. The loop then adds each historical
     * name under the same tree key, with a matching start of 0.
     */
    override fun add(entity: XdProject) {
        super.add(entity)
        entity.historicalNames.toList().forEach {
            add(treeKey,
                    it.name,
                    ProjectFieldValue.createForHistoricalShortName(entity, 0, !entity.template))

        }
    }

    override fun createFieldValue(entity: XdProject, matchingStart: Int): BaseFieldValue<XdProject> {
        return ProjectFieldValue.createForShortName(entity, matchingStart, !entity.template)
    }

    /**
     * This predicate mirrors the one for names. It accepts a value for the expected project only
     * when that value is not flagged as a full-name match.
     */
    override fun createParamPredicate(expected: XdProject): IPredicate {
        return IPredicate {
            it is BaseFieldValue<*> && it.fieldValue == expected
                    && !(it as ProjectFieldValue).isFullName
        }
    }
}
