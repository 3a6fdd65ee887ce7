/*
 * Keeps the organization prefix tree filled with organization names so that queries can match
 * them. install loads every existing organization, and listen subscribes this installer to
 * organization changes. The base class uses getOption as the text of each entry and
 * createFieldValue to build it.
 */
package jetbrains.charisma.persistent.organization

import javax.annotation.PostConstruct
import jetbrains.charisma.parser.XdOptionKeyInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.persistent.XdOrganization
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.listener.addListener
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class OrganizationInstaller(@Autowired organizationTreeKey: OrganizationTreeKey)
    : XdOptionKeyInstaller<XdOrganization>(organizationTreeKey), IPrefixTreeInstaller {

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    override fun install() {
        install(XdOrganization.all().asIterable())
    }

    /**
     * Runs once after injection, so the lateinit multiplexer is already set when addListener uses
     * it.
     */
    @PostConstruct
    override fun listen() {
        transientChangesMultiplexer.addListener(XdOrganization, this)
    }

    /**
     * Entries are keyed by the organization's current name.
     */
    override fun getOption(entity: XdOrganization): String = entity.name

    override fun createFieldValue(entity: XdOrganization, matchingStart: Int): BaseFieldValue<XdOrganization> =
            OrganizationFieldValue.createForName(entity, matchingStart)
}
