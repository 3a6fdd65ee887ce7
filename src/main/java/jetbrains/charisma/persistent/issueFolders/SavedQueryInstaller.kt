/*
 * Feeds saved queries into a space-separated prefix-tree installer, keyed by each query's name, so
 * the parser can offer them as values. install loads every saved query, and listen, which runs
 * after construction, registers this installer with the transient changes multiplexer so that
 * later saved query edits reach it. A template query stays in the set but yields no field value.
 */
package jetbrains.charisma.persistent.issueFolders

import javax.annotation.PostConstruct

import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.watchfolder.SavedQueryTreeKey
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.persistent.XdSavedQuery

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class SavedQueryInstaller(@Autowired savedQueryTreeKey: SavedQueryTreeKey) : XdSpaceSeparatedInstaller<XdSavedQuery>(savedQueryTreeKey), IPrefixTreeInstaller {

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    override fun install() {
        install(XdSavedQuery.all().asIterable())
    }

    @PostConstruct
    override fun listen() {
        // This runs in a PostConstruct method, so the injected multiplexer field is already set
        // when the installer subscribes to saved query changes.
        transientChangesMultiplexer.addListener(XdSavedQuery, this)
    }

    override fun getOption(entity: XdSavedQuery): String {
        return entity.name
    }

    override fun requiresUpdate(old: XdSavedQuery, current: XdSavedQuery): Boolean {
        // A change to the template flag alone also counts as an update, because that flag decides
        // whether createFieldValue returns a value.
        return super.requiresUpdate(old, current) || old.template != current.template
    }

    // Template queries are not offered as field values
    override fun createFieldValue(entity: XdSavedQuery, matchingStart: Int): BaseFieldValue<XdSavedQuery>? {
        return if (entity.template) null else SavedQueryFieldValue(entity, matchingStart)
    }
}
