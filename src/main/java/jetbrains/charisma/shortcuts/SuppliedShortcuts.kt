/*
 * Keeps keyboard shortcut sets, stored as persistent XdShortcutsJson entities, in step with JSON
 * resources bundled on the classpath and with files uploaded at runtime, and picks the set the
 * server uses. install reads each bundled resource and updates or creates the entity with the same
 * file name, while manuallyInstall does this for an uploaded stream and also settles title
 * clashes. The selected set is the id kept in the application metadata's serverShortcuts, and
 * currentShortcutsJSON falls back to defaults when that id is empty or matches no entity. delete
 * calls ShortcutsUtil.applyDefault when the removed id is the selected one.
 */
package jetbrains.charisma.shortcuts

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.misc.FileUtil
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.XdPersistentFile
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import org.apache.commons.io.IOUtils
import org.springframework.core.io.Resource
import jetbrains.youtrack.spring.runtime.ServiceLocator
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object SuppliedShortcuts {
    val currentShortcutsJSON: XdShortcutsJson
        get() {
            val current = xdApplicationMetaData.serverShortcuts
            // A null, empty or unmatched id all yield defaults, so this getter never returns null
            // itself.
            return if (current.isNullOrEmpty())
                defaults
            else
                (XdShortcutsJson.query(XdShortcutsJson::id eq current).firstOrNull()
                        ?: defaults)

        }

    private val resources: Iterable<Resource>
        get() = try {
            // The classpath*: prefix gathers matching files from every classpath root, jars
            // included, and any IOException is rethrown unchecked.
            ServiceLocator.getResources("classpath*:**/shortcuts/*.json").asIterable()
        } catch (ex: IOException) {
            throw RuntimeException(ex)
        }

    // Resources that are not plain files (e.g. inside a jar) are copied to a temporary file
    @Throws(IOException::class, FileNotFoundException::class)
    private fun getShortcutsFile(resource: Resource): File {
        val shortcutsFile: File
        val url = resource.url
        // A file URL is used in place, while any other protocol gets a temp copy.
        if ("file" == url.protocol) {
            shortcutsFile = resource.file
        } else {
            shortcutsFile = FileUtil.createTempFile(resource.filename)
            resource.inputStream.use { input ->
                FileOutputStream(shortcutsFile).use { out -> IOUtils.copy(input, out) }
            }
        }
        return shortcutsFile
    }

    fun install() {
        try {
            for (resource in resources) {
                transactional {
                    val shc = ShortcutsUtil.readShortcuts(resource.inputStream)
                    // Entities are matched by stored file name, not by title, so a resource whose
                    // title changed still updates its existing entity.
                    val json = XdShortcutsJson.query(
                        XdShortcutsJson::data matches ( XdPersistentFile::name eq resource.filename)
                    ).firstOrNull()
                    // This throws if the resource reports no file name.
                    val filename = resource.filename!!
                    if (json != null) {
                        json.update(getShortcutsFile(resource), filename, shc.title)
                    } else {
                        XdShortcutsJson.new(getShortcutsFile(resource), filename, shc.title)
                    }
                }
            }
        } catch (ex: IOException) {
            throw RuntimeException(ex)
        }

    }

    fun manuallyInstall(file: InputStream, fileName: String, title: String?): XdShortcutsJson {
        var updatedItem: XdShortcutsJson? = null
        val withSameFileName = XdShortcutsJson.query(
            XdShortcutsJson::data matches (XdPersistentFile::name eq fileName)
        ).firstOrNull()
        val withSameTitle = XdShortcutsJson.query(XdShortcutsJson::title eq title).firstOrNull()
        // A file-name match takes precedence: uploading a.json titled X, when entity A holds
        // a.json and entity B is titled X, rewrites A's content, gives it title X and deletes B.
        when {
            withSameFileName != null -> {
                PrimitiveAssociationSemantics.setBlob(withSameFileName.data!!.entity, "content", file)
                withSameFileName.title = title
                if (withSameTitle != null && withSameFileName != withSameTitle) {
                    withSameTitle.delete()
                }
                updatedItem = withSameFileName
            }
            // Only the title clashes, so a new entity replaces the old one. The selection moves to
            // it when the current set has the same title or the current set's file name equals
            // fileName, and this is checked before the old entity is deleted.
            withSameTitle != null -> {
                updatedItem = XdShortcutsJson.new(file, title)
                if (currentShortcutsJSON.title != updatedItem.title) {
                    if (currentShortcutsJSON.data?.name == fileName) {
                        xdApplicationMetaData.serverShortcuts = updatedItem.id
                    }
                } else {
                    xdApplicationMetaData.serverShortcuts = updatedItem.id
                }
                withSameTitle.delete()
            }
            else -> {
                updatedItem = XdShortcutsJson.new(file, title)
            }
        }
        return updatedItem
    }

    @Throws(IOException::class)
    fun delete(id: String) {
        val toBeDeleted = XdShortcutsJson.query(XdShortcutsJson::id eq id).firstOrNull()
        // The defaults entity is never deleted here.
        if (toBeDeleted != null && toBeDeleted != defaults) {
            toBeDeleted.delete()
        }
        // This compares the requested id, so it runs even when no entity was found or defaults was
        // kept.
        if (id == xdApplicationMetaData.serverShortcuts) {
            ShortcutsUtil.applyDefault()
        }
    }

    val defaults: XdShortcutsJson
        get() = defaultSuppliedShortcuts.json
}
