package jetbrains.charisma.shortcuts

import jetbrains.youtrack.core.annotations.LocalScoped
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

/**
 * Holds the shortcut scheme with id "Default", creating a new one when none exists.
 */
@Component("defaultSuppliedShortcuts")
@LocalScoped
class SuppliedShortcutWrapper {
    /**
     * Resolved once per bean instance; later queries for the id are not repeated by this instance.
     */
    val json: XdShortcutsJson = XdShortcutsJson.query(XdShortcutsJson::id eq "Default").firstOrNull() ?: XdShortcutsJson.new()
}
