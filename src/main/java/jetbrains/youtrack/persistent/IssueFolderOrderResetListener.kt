/*
 * Resets linked-issue orderings when a folder's custom order is cleared: once registered with the
 * events multiplexer, each folder update resets every XdLinkedIssuesOrder that points at that
 * folder.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.database.IEventsMultiplexer
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.util.hasChanges
import org.springframework.beans.factory.InitializingBean
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

@Service
class IssueFolderOrderResetListener : XdEntityListener<XdIssueFolder>, InitializingBean {

    @Autowired
    lateinit var eventsMultiplexer: IEventsMultiplexer

    override fun updatedSyncBeforeConstraints(old: XdIssueFolder, current: XdIssueFolder) {
        // Acts only when customOrder changed and ended as null, so assigning a new non-null order
        // leaves linked orderings alone.
        if (old.hasChanges(XdIssueFolder::customOrder) && current.customOrder == null) {
            XdLinkedIssuesOrder.query(XdLinkedIssuesOrder::issueFolder eq current).asSequence().forEach {
                it.resetOrder()
            }

        }
    }

    /**
     * Runs after Spring injects eventsMultiplexer, because touching the lateinit field earlier
     * would throw.
     */
    override fun afterPropertiesSet() {
        eventsMultiplexer.addListener(XdIssueFolder, this)
    }
}
