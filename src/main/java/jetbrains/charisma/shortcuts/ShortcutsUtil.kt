/*
 * Syncs the session's keyboard shortcuts with a stored scheme: exportCurrent snapshots the
 * container's keystrokes, readShortcuts parses JSON, and applyConcrete overlays entries by name.
 * The first applyDefault call captures the baseline that every later call restores before an
 * overlay is applied.
 */
package jetbrains.charisma.shortcuts

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.InputStream
import jetbrains.charisma.ssl.keystore.keyContainer
import jetbrains.mps.webr.htmlComponent.runtime.IKeyStroke
import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.legacy.transactional

object ShortcutsUtil {
    /**
     * Baseline snapshot shared by the whole process; it stays null until the first applyDefault
     * call fills it.
     */
    private var DEFAULT_SHORTCUTS: Shortcuts?= null
    /**
     * Collects all shortcuts from current session.
     */
    fun exportCurrent(): Shortcuts {
        val shortcuts: Shortcuts = Shortcuts().apply {
            transactional {
                title = SuppliedShortcuts.currentShortcutsJSON.title  ?: ""
            }
        }
        val keyStrokes = keyContainer.keyStrokes
        shortcuts.shortcuts = keyStrokes.map { ks: IKeyStroke ->
            ShortcutsDecoderEncoder.getShortcut(ks as LocalizedKeyStroke)
        }
        return shortcuts
    }

    fun readShortcuts(data: InputStream?): Shortcuts {
        val mapper = ObjectMapper()
        val shortcuts = mapper.readValue(data, Shortcuts::class.java)
        return shortcuts
    }

    private fun applyConcrete(shortcuts: Shortcuts) {
        val keys = keyContainer.keyStrokes
        shortcuts.shortcuts.forEach { shc: Shortcuts.Shortcut ->
            val ks: LocalizedKeyStroke? = ShortcutsDecoderEncoder.getLocalizedKeyStroke(shc)
            if (ks != null) {
                // Entries that decode to null are skipped, and removing same-named keystrokes
                // first keeps one entry per name.
                keys.removeIf { extKS: IKeyStroke ->
                    extKS.name == ks.name
                }
                keys.add(ks)
            }
        }
        keyContainer.keyStrokes = keys
    }

    fun applyDefault() {
        if (DEFAULT_SHORTCUTS == null) {
            // The first call only records the current keystrokes as the baseline and changes
            // nothing.
            DEFAULT_SHORTCUTS = exportCurrent()
        } else {
            applyConcrete(DEFAULT_SHORTCUTS!!)
        }
    }

    fun apply(data: InputStream?) {
        // Restoring the baseline first makes keys absent from the new scheme fall back to their
        // defaults; a null stream only restores them.
        applyDefault()
        data?.let{ applyConcrete(readShortcuts(it)) }
    }

    fun applyCurrent() {
        val json = SuppliedShortcuts.currentShortcutsJSON
        // The default scheme is never overlaid; only the baseline is restored.
        if (json != SuppliedShortcuts.defaults) {
            val data = json.data
            apply(data?.content)
        } else {
            apply(null)
        }
    }

    fun validate(name: String, dataStream: java.io.InputStream?): Shortcuts {
        // Only names ending in .json are parsed, and any parse failure becomes a LogicException
        // carrying the exception's message.
        if (name.endsWith(".json")) {
            try {
                return readShortcuts(dataStream)
            } catch (ioe: java.lang.Exception) {
                throw LogicException(localizer.localizedMsg("ImportShortcutsDialog.JSON_file_is_not_valid") + ioe.message)
            }
        }
        throw LogicException(localizer.localizedMsg("ImportShortcutsDialog.Please_select_JSON_file_json"))
    }
}
