/*
 * Writes a line to the "security" log each time an issue link prototype is created, changed or
 * removed, through the synchronous listener callbacks. A change logs both the old and the current
 * state.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import org.apache.commons.logging.LogFactory
import org.springframework.stereotype.Component

@Component
class IssueLinkPrototypeAuditListener : SelfRegisteredXdListener<XdIssueLinkPrototype>() {
    companion object {
        private val securityLog = LogFactory.getLog("security")
    }

    override fun addedSync(added: XdIssueLinkPrototype) {
        securityLog.info("issue link prototype ${added.getNameWithIdAndRoles()} created")
    }

    override fun updatedSync(old: XdIssueLinkPrototype, current: XdIssueLinkPrototype) {
        securityLog.info("issue link prototype ${old.getNameWithIdAndRoles()} changed to ${current.getNameWithIdAndRoles()}")
    }

    override fun removedSync(removed: XdIssueLinkPrototype) {
        securityLog.info("issue link prototype ${removed.getNameWithIdAndRoles()} removed")
    }

    /**
     * Format is name[xdId]:sourceToTarget, then an arrow, then targetToSource. The arrow is "<>->"
     * for directed aggregation, "->" for other directed links and "<->" for undirected ones.
     */
    private fun XdIssueLinkPrototype.getNameWithIdAndRoles(): String {
        val link = if (directed) {
            if (aggregation) "<>->" else "->"
        } else "<->"
        return "$name[$xdId]:$sourceToTarget$link$targetToSource"
    }
}
