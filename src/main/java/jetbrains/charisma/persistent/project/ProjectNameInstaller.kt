/*
 * Keeps the project-name prefix tree, under ProjectTreeKey, in step with stored projects. install
 * loads every project, and once the bean is constructed it subscribes to XdProject transient
 * changes so that later edits reach the base installer. Each entry is keyed by the project's full
 * name and holds a ProjectFieldValue built for the name.
 */
package jetbrains.charisma.persistent.project

import javax.annotation.PostConstruct

import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.IPredicate

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ProjectNameInstaller(@Autowired projectTreeKey: ProjectTreeKey) : XdSpaceSeparatedInstaller<XdProject>(projectTreeKey), IPrefixTreeInstaller {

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
        return entity.name
    }

    /**
     * A change in the template flag also forces an update, because the negated flag is passed into
     * the field value built for each entry.
     */
    override fun requiresUpdate(old: XdProject, current: XdProject): Boolean {
        return super.requiresUpdate(old, current) || old.template != current.template
    }

    override fun createFieldValue(entity: XdProject, matchingStart: Int): BaseFieldValue<XdProject>? {
        return ProjectFieldValue.createForName(entity, matchingStart, !entity.template)
    }

    override fun createParamPredicate(expected: XdProject): IPredicate {
        // Accepts a value only if it points at the expected project and is flagged as a full-name
        // match, so short-name values for the same project are excluded.
        return IPredicate {
            it is BaseFieldValue<*> && it.fieldValue == expected
                && (it as ProjectFieldValue).isFullName
        }
    }
}
