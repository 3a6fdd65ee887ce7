/*
 * Base for entity listeners that are attached to their entity type only while the application
 * runs: start registers this instance as a local listener and stop removes it again.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.charisma.main.addLocalListener
import jetbrains.charisma.main.removeLocalListener
import jetbrains.youtrack.api.application.AppLifecycleListener
import kotlinx.dnq.XdEntity

abstract class LocalXdListener<XD : XdEntity> : SelfRegisteredXdListener<XD>(), AppLifecycleListener {
    override fun start() {
        entityType.addLocalListener(this)
    }

    override fun stop() {
        entityType.removeLocalListener(this)
    }
}
