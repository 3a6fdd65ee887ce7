/*
 * Spring-registered global listener that calls beforeFlush on application metadata entities both
 * when they are added and when they are updated, before constraints are checked.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.persistent.XdApplicationMetaData
import org.springframework.stereotype.Component

@Component
open class ApplicationMetaDataBeforeFlushListener : GlobalXdListener<XdApplicationMetaData>() {

    override fun addedSyncBeforeConstraints(added: XdApplicationMetaData) {
        added.beforeFlush()
    }

    override fun updatedSyncBeforeConstraints(old: XdApplicationMetaData, current: XdApplicationMetaData) {
        current.beforeFlush()
    }
}
