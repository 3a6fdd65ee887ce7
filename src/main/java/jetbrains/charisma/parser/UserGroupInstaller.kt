/*
 * Fills the group prefix tree. install puts in all the groups at once, and after construction a
 * change listener is registered so that later group edits reach the tree.
 */
package jetbrains.charisma.parser

import javax.annotation.PostConstruct
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Puts every group in the group tree under each word of its name; the listener keeps the tree in step.
 */
@Component
class UserGroupInstaller(@Autowired userGroupTreeKey: UserGroupTreeKey)
    : XdSpaceSeparatedInstaller<XdUserGroup>(userGroupTreeKey), IPrefixTreeInstaller {

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    override fun install() {
        install(XdUserGroup.all().asIterable())
    }

    /**
     * The listener is registered at construction, so edits are tracked even before install runs.
     */
    @PostConstruct
    override fun listen() {
        transientChangesMultiplexer.addListener(XdUserGroup, this)
    }

    override fun getOption(entity: XdUserGroup): String = entity.name

    /**
     * matchingStart is where the word begins in the name, as the space-separated installer works
     * it out.
     */
    override fun createFieldValue(entity: XdUserGroup, matchingStart: Int): BaseFieldValue<XdUserGroup> = UserGroupFieldValue(entity, matchingStart)
}
