/*
 * Stores shortcut sets as persistent entities, each with a required id, an optional title and an
 * optional link to a stored file holding the content. The companion offers three factories: a
 * default entry with a localized title, one built from a File whose id is the given name, and one
 * built from a stream whose id comes from the title. Calling update on an existing entry
 * overwrites the linked file's content in place.
 */
package jetbrains.charisma.shortcuts

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import java.io.File
import java.io.InputStream
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdPersistentFile
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.util.getSafe

class XdShortcutsJson(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdShortcutsJson>("ShortcutsJSON", LegacyStoreContainer) {
        const val DEFAULT_ID = "Default"

        /**
         * The defaults are set before init runs, so the caller's block can override id and title.
         */
        override fun new(init: XdShortcutsJson.() -> Unit) = super.new {
            id = DEFAULT_ID
            title = localizer.localizedMsgInServerLocale("SuppliedShortcuts.Default")
            init(this)
        }

        fun new(content: File, name: String, title: String?) = super.new {
            id = name
            this.title = title
            data = XdPersistentFile.new(content, name)
        }

        fun new(content: InputStream, title: String?) = super.new {
            // For example, the title "Emacs" gives the id "Emacs_id", and a null title gives
            // "null_id" through the string template.
            id = "${title}_id"
            this.title = title
            data = XdPersistentFile.new(content, title ?: "").also { file -> file.charset = "UTF-8" }
        }
    }
    var id by xdRequiredStringProp(true)
    var title by xdStringProp()
    var data by xdLink0_1(XdPersistentFile)

    fun update(content: File, name: String, title: String) {
        // An existing id is kept; only a missing one is taken from name
        if (getSafe(XdShortcutsJson::id) == null) {
            id = name
        }
        // If no file is linked, the content is dropped, but the title is still updated.
        data?.entity?.let { PrimitiveAssociationSemantics.setBlob(it, "content", content) }
        this.title = title
    }
}
