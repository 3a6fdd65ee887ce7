/*
 * Applies the saved custom shortcuts through ShortcutsUtil when the application starts. If
 * applying throws, it logs a warning and clears the stored server shortcuts.
 */
package jetbrains.charisma.shortcuts

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.application.AppLifecycleListenerAdapter
import mu.KLogging
import org.springframework.stereotype.Service

@Service
class ShortcutInstallerLifecycleListener : AppLifecycleListenerAdapter() {
    companion object: KLogging()

    override fun start() {
        try {
            ShortcutsUtil.applyCurrent()
        } catch (e: Exception) {
            logger.warn(e) { "Failed to apply custom shortcuts" }
            xdApplicationMetaData.serverShortcuts = null
        }
    }
}
